/*
 * Definition of one reward, registered in Rewards and read by RewardManager.
 */
package org.telreria.core.mail

data class RewardsData(
    val id: String,
    val type: RewardType,
    val cooldownInSeconds: Long,
    val permission: String?,
    val commands: List<String>,
    val icon: String,
    val amount: Int,
    val name: String,
    val lore: String,

    )
