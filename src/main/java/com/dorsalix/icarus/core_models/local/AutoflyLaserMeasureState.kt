/*
 * Measurement outcomes for a laser reading; AutoflyLaserInfo.isValid rejects only UNKNOWN.
 */
package com.dorsalix.icarus.core_models.local

enum class AutoflyLaserMeasureState {
    NORMAL,
    TOO_CLOSE,
    TOO_FAR,
    NO_SIGNAL,
    OUT_OF_RANGE,
    UNKNOWN
}
