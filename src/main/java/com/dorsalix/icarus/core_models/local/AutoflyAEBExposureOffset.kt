/*
 * Declares the AEB exposure offsets as ten values, named from 0 EV up to 3.0 EV.
 */
package com.dorsalix.icarus.core_models.local

/**
 * AEB exposure offset.
 */
public enum class AutoflyAEBExposureOffset {
    OFFSET_0EV,
    OFFSET_0P3EV,
    OFFSET_0P7EV,
    OFFSET_1P0EV,
    OFFSET_1P3EV,
    OFFSET_1P7EV,
    OFFSET_2P0EV,
    OFFSET_2P3EV,
    OFFSET_2P70EV,
    OFFSET_3P0EV,
}
