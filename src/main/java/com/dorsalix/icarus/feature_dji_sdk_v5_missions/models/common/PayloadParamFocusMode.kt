/*
 * Pairs each payload focus mode with its fixed string value.
 */
package com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common

enum class PayloadParamFocusMode(val value: String) {
    FIRST_POINT("firstPoint"), CUSTOM("custom");
}
