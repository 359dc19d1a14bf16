/*
 * Holds the payload settings for one mission folder: a payload position index plus optional camera
 * and sensor options, where null means the option is not set.
 */
package com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common

data class FolderPayloadParam(
    val payloadPositionIndex: Int = 0,
    val focusMode: PayloadParamFocusMode? = null, // Focus Mode
    val meteringMode: PayloadParamMeteringMode? = null, // Metering Mode
    val dewarpingEnable: Boolean? = null,
    val returnMode: PayloadParamReturnMode? = null,
    val samplingRate: Int? = null,
    val scanningMode: PayloadParamScanningMode? = null,
    val modelColoringEnable: Boolean? = null,
    val imageFormat: List<PayloadLensIndex>? = null
)
