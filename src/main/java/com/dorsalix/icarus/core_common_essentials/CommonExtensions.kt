/*
 * Small numeric and string helpers: US-locale one-decimal formatting, null or NaN mapped to zero,
 * and negative angles shifted by 360. They also cover linear range mapping, unit conversions and
 * regex checks on text.
 */
package com.dorsalix.icarus.core_common_essentials

import java.util.Locale

const val MPH_MULTIPLIER = 1.609f
const val FT_MULTIPLIER = 3.281f
const val HOUR_MULTIPLIER = 3.6f

fun Float.oneDigitAfterDot() = "%.1f".format(Locale.US, this)

fun Double.oneDigitAfterDot() = "%.1f".format(Locale.US, this)

/**
 * Halfway cases round to even: 0.25 gives 2.5, rint gives 2.0, so the result is 0.2.
 */
fun Float.roundToNearestTenth() = Math.rint((this * 10f).toDouble()).toFloat() / 10f

fun Float?.checkForNan(): Float {
    return if (this == null || this.isNaN()) 0f else this
}

fun Double?.checkForNan(): Double {
    return if (this == null || this.isNaN()) 0.0 else this
}

fun Double?.to360Format(): Double? {
    return when {
        this == null -> null
        // Adds 360 only once, so -30 becomes 330 but -400 becomes -40.
        this < 0 -> this + 360
        else -> this
    }
}

fun Float?.to360Format(): Float? {
    return when {
        this == null -> null
        this < 0 -> this + 360
        else -> this
    }
}

fun Int?.to360Format(): Int? {
    return when {
        this == null -> null
        this < 0 -> this + 360
        else -> this
    }
}

/**
 * Equal bounds give the new range's midpoint. Int division truncates, e.g. 1 mapped from 0..3 to
 * 0..10 gives 10/3 = 3.
 */
fun Int.linearConversion(oldMin: Int, oldMax: Int, newMin: Int, newMax: Int): Int {
    return if (oldMin == oldMax || newMin == newMax) {
        (newMax + newMin) / 2
    } else ((((this - oldMin) * (newMax - newMin)) / (oldMax - oldMin)) + newMin)
}

fun String.isChineseText(): Boolean {
    val chineseRegex = "[\\u4e00-\\u9fa5]".toRegex()
    return chineseRegex.containsMatchIn(this)
}

fun String.redactUserInfo(): String =
    replace(Regex("://[^/@\\s]+@"), "://<redacted>@")

fun Float.linearConversion(oldMin: Float, oldMax: Float, newMin: Float, newMax: Float): Float {
    return if (oldMin == oldMax || newMin == newMax) {
        (newMax + newMin) / 2
    } else ((((this - oldMin) * (newMax - newMin)) / (oldMax - oldMin)) + newMin)
}

fun Float.mToFt(): Float {
    return this * FT_MULTIPLIER
}

/**
 * Treats input as metres per second: 10 gives 36 km/h, about 22.4 mph.
 */
fun Float.toMPH(): Float {
    return (this * HOUR_MULTIPLIER) / MPH_MULTIPLIER
}
