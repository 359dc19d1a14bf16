/*
 * Three frame-rate options declared from highest to lowest, so RATE_30 has ordinal 0.
 */
package com.dorsalix.icarus.core_models.local

enum class FrameRate {
    RATE_30,
    RATE_15,
    RATE_10
}
