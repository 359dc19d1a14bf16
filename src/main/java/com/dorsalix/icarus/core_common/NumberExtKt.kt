/*
 * Formats, sanitizes and converts numbers: one-decimal US-locale strings, NaN or null to zero,
 * negative angles into 0–360, and metre or speed conversions.
 */
@file:JvmName("NumberExtKt")

package com.dorsalix.icarus.core_common

import java.util.Locale
import kotlin.math.round

fun Float.formatSpeed(): String = String.format(Locale.US, "%.1f", this)

fun Double.oneDigitAfterDot(): String =
    String.format(Locale.US, "%.1f", this)

/**
 * Ties round to even, so 0.25f becomes 0.2.
 */
fun Float.roundToNearestTenth(): Float = round(this * 10) / 10f


/**
 * Total width is minCharsBeforeDot + 2, zero-padded, so 5.3f with 2 gives "05.3".
 */
fun Float.oneDigitAfterDot(minCharsBeforeDot: Int = 1): String =
    String.format(Locale.US, "%0${minCharsBeforeDot + 2}.1f", this)


fun Float?.checkForNan(): Float {
    return if (this == null || this.isNaN()) 0.0f else this
}

fun Double?.checkForNan(): Double {
    return if (this == null || this.isNaN()) 0.0 else this
}

/**
 * Adds 360 only once, so -30 becomes 330, while -400 stays negative at -40.
 */
fun Double?.to360Format(): Double? = if (this != null) if (this < 0) this + 360 else this else null
fun Float?.to360Format(): Float? = if (this != null) if (this < 0) this + 360 else this else null
fun Int?.to360Format(): Int? = if (this != null) if (this < 0) this + 360 else this else null

fun Float.mToFt(): Float {
    return this * NumberExt.FT_MULTIPLIER
}

fun Float.toMPH(): Float {
    // Multiplying by 3.6 turns m/s into km/h, and dividing by 1.609 gives mph, so 10 gives about
    // 22.37.
    return (this * NumberExt.HOUR_MULTIPLIER) / NumberExt.MPH_MULTIPLIER
}
