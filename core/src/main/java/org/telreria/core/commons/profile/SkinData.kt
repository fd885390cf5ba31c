/*
 * Holds one skin's texture value and signature, with optional name and last-used time.
 */
package org.telreria.core.commons.profile

data class SkinData(val uuid: String, val name: String? = null, val value: String, val signature: String, val lastTimeUsed: Long? = null)
