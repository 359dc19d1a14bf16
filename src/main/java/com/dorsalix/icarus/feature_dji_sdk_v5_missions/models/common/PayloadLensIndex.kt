/*
 * Pairs each payload lens option with its fixed string value.
 */
package com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common

enum class PayloadLensIndex(val value: String) {
    ZOOM("zoom"),
    WIDE("wide"),
    IR("ir"),
    NARROW_BAND("narrow_band"),
    VISABLE("visable");
}
