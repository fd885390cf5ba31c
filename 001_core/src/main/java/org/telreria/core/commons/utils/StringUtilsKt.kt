package org.telreria.core.commons.utils

fun String.formatColors(): String {
    return StringUtils.formatColors(this)
}

fun String.stripColors(): String? {
    return StringUtils.stripColors(this)
}

fun Number.formatNumber(): String {
    return StringUtils.formatNumber(this)
}
