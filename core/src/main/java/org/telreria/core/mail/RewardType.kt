/*
 * Reward periods; RewardManager maps each one to a label in its claim message.
 */
package org.telreria.core.mail

enum class RewardType { DAILY, WEEKLY, MONTHLY }
