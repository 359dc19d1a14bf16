/*
 * Lists the four alignment states a detection diff can report.
 */
package com.dorsalix.icarus.core_models.local.detection

enum class AdjustPosition {
    ADJUSTED,
    NEED_ADJUST,
    MARKER_NOT_VISIBLE,
    ALTITUDE_DIFF,
}
