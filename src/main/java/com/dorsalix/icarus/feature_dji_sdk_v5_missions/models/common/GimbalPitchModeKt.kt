/*
 * Maps gimbal pitch modes one to one between the mission enum and the REST DTO enum. The when
 * expressions are exhaustive, so adding an entry to either enum fails compilation until these
 * mappings cover it.
 */
package com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common

import com.dorsalix.icarus.core_models.rest.GimbalPitchModeDTO

fun GimbalPitchMode.toGimbalPitchModeDTO(): GimbalPitchModeDTO = when (this) {
    GimbalPitchMode.MANUAL -> GimbalPitchModeDTO.MANUAL
    GimbalPitchMode.USE_POINT_SETTING -> GimbalPitchModeDTO.USE_POINT_SETTING
}

/**
 * The receiver type selects this overload, which converts DTO back to the mission enum.
 */
fun GimbalPitchModeDTO.toGimbalPitchModeDTO(): GimbalPitchMode = when (this) {
    GimbalPitchModeDTO.MANUAL -> GimbalPitchMode.MANUAL
    GimbalPitchModeDTO.USE_POINT_SETTING -> GimbalPitchMode.USE_POINT_SETTING
}
