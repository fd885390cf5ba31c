/*
 * Pairs a ServerStatus with a Long timestamp for caching.
 */
package org.telreria.core.commons.utils

data class CachedStatus(val status: ServerStatus, val timestamp: Long)
