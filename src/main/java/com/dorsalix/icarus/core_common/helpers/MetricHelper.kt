/*
 * Converts between metric and imperial units for display and input: distances in meters become
 * feet, miles or yards, speeds in meters per second become miles per hour, and Celsius becomes
 * Fahrenheit. metricCheck and its variants convert outward only when the imperial system is
 * chosen, while toMetricIfNeed converts feet back to meters. The formatted variants choose a unit
 * by size, staying in m or ft below 1000 and moving to km or mi above that.
 */
package com.dorsalix.icarus.core_common.helpers

import com.dorsalix.icarus.core_common.formatSpeed
import com.dorsalix.icarus.core_common.oneDigitAfterDot

private const val METER_FEET_MULTIPLIER = 3.280839f

private const val METER_MILE_MULTIPLIER = 0.000621f

private const val METER_YARD_MULTIPLIER = 1.093613f

private const val METER_PER_SECOND_TO_MILE_PER_HOUR_MULTIPLIER = 2.23694f

fun Float.metricCheck(isMetricSystem: Boolean): Float {
    return if (isMetricSystem) {
        this
    } else {
        meterToFeet()
    }
}

fun Double.metricCheck(isMetricSystem: Boolean): Double {
    return if (isMetricSystem) {
        this
    } else {
        meterToFeet()
    }
}

/**
 * The Int result is truncated, so 10 m gives 32.8 ft and returns 32.
 */
fun Int.metricCheck(isMetricSystem: Boolean): Int {
    return if (isMetricSystem) {
        this
    } else {
        meterToFeet()
    }
}

fun Int.metricCheckFormatted(isMetricSystem: Boolean): String {
    return if (isMetricSystem) {
        if (this < 1_000) "$this m" else "${(this / 1_000f).formatSpeed()} km"
    } else {
        // The 1000 threshold is checked in feet, so 400 m (1312 ft) switches to miles and shows
        // about 0.248 mi, while the feet branch prints the truncated Int with no formatting.
        if (meterToFeet() < 1_000) "${meterToFeet()} ft" else "${meterToMiles().formatSpeed()} mi"
    }
}

fun Float.metricCheckFormatted(isMetricSystem: Boolean): String {
    return if (isMetricSystem) {
        if (this < 1_000) {
            "${formatSpeed()} m"
        } else {
            "${(this / 1_000f).formatSpeed()} km"
        }
    } else {
        if (meterToFeet() < 1_000) {
            "${meterToFeet().formatSpeed()} ft"
        } else {
            "${meterToMiles().formatSpeed()} mi"
        }
    }
}

fun Float.metricCheckFormattedWithMeasurement(isMetricSystem: Boolean): Pair<String, String> {
    return if (isMetricSystem) {
        if (this < 1_000) {
            Pair(formatSpeed(), "m")
        } else {
            Pair((this / 1_000f).formatSpeed(), "km")
        }
    } else {
        if (meterToFeet() < 1_000) {
            Pair(meterToFeet().formatSpeed(), "ft")
        } else {
            Pair(meterToMiles().formatSpeed(), "mi")
        }
    }
}

/**
 * A call with only isMetricSystem resolves to the overload without defaults above, so this version
 * runs only when minCharsBeforeDot is passed.
 */
fun Float.metricCheckFormattedWithMeasurement(
    isMetricSystem: Boolean,
    minCharsBeforeDot: Int = 1
): Pair<String, String> {
    return if (isMetricSystem) {
        if (this < 1_000) {
            Pair(oneDigitAfterDot(minCharsBeforeDot), "m")
        } else {
            Pair((this / 1_000f).oneDigitAfterDot(minCharsBeforeDot), "km")
        }
    } else {
        if (meterToFeet() < 1_000) {
            Pair(meterToFeet().oneDigitAfterDot(minCharsBeforeDot), "ft")
        } else {
            Pair(meterToMiles().oneDigitAfterDot(minCharsBeforeDot), "mi")
        }
    }
}

/**
 * Inverse of metricCheck: a value entered in feet is turned back into meters when the imperial
 * system is in use.
 */
fun Double.toMetricIfNeed(isMetric: Boolean): Double {
    return if (isMetric) {
        this
    } else {
        this.feetToMeter()
    }
}

fun Float.toMetricIfNeed(isMetric: Boolean): Float {
    return if (isMetric) {
        this
    } else {
        this.feetToMeter()
    }
}

fun Int.toMetricIfNeed(isMetric: Boolean): Int {
    return if (isMetric) {
        this
    } else {
        this.feetToMeter()
    }
}

fun Double.feetToMeter(): Double {
    return this / METER_FEET_MULTIPLIER
}

fun Float.feetToMeter(): Float {
    return this / METER_FEET_MULTIPLIER
}

/**
 * Truncates toward zero, so 10 ft gives 3.048 m and returns 3.
 */
fun Int.feetToMeter(): Int {
    return (this / METER_FEET_MULTIPLIER).toInt()
}

fun Double.meterToFeet(): Double {
    return this * METER_FEET_MULTIPLIER
}

fun Float.meterToFeet(): Float {
    return this * METER_FEET_MULTIPLIER
}

fun Int.meterToFeet(): Int {
    return (this * METER_FEET_MULTIPLIER).toInt()
}

fun Float.meterToMiles(): Float {
    return this * METER_MILE_MULTIPLIER
}

fun Int.meterToMiles(): Float {
    return this * METER_MILE_MULTIPLIER
}

fun Float.meterToYards(): Float {
    return this * METER_YARD_MULTIPLIER
}

fun Int.meterToYards(): Float {
    return this * METER_YARD_MULTIPLIER
}

fun Double.speedMetricCheck(isMetricSystem: Boolean): Double {
    return if (isMetricSystem) {
        this
    } else {
        // For example, 10 m/s becomes about 22.37 mph.
        this * METER_PER_SECOND_TO_MILE_PER_HOUR_MULTIPLIER
    }
}

fun Float.speedMetricCheck(isMetricSystem: Boolean): Float {
    return if (isMetricSystem) {
        this
    } else {
        this * METER_PER_SECOND_TO_MILE_PER_HOUR_MULTIPLIER
    }
}

fun Double.tempMetricCheck(isMetric: Boolean): Double {
    return if (isMetric) {
        this
    } else {
        // Because the receiver is floating point, no integer division occurs: 20 becomes 180, then
        // 36, then 68.
        this * 9 / 5 + 32
    }
}

fun Float.tempMetricCheck(isMetric: Boolean): Float {
    return if (isMetric) {
        this
    } else {
        this * 9 / 5 + 32
    }
}
