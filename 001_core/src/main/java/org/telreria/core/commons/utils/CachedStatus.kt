package org.telreria.core.commons.utils

private data class CachedStatus(val status: ServerStatus, val timestamp: Long)
