/*
 * Two constants whose value fields hold the lowercase strings manual and auto.
 */
package com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common

enum class FocusType(val value: String) {
    MANUAL(value = "manual"),
    AUTO(value = "auto"),
}
