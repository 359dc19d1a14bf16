/*
 * Single-constant enum pairing UNLIMITED with the string "unlimited".
 */
package com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common

enum class SmartObliqueCycleMode(val value: String) {
    UNLIMITED("unlimited");
}
