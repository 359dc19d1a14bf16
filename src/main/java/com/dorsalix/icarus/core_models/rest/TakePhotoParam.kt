/*
 * Holds the same four nullable fields as TakePhotoIntervalParam, minus the interval.
 */
package com.dorsalix.icarus.core_models.rest

data class TakePhotoParam(
    val payloadPositionIndex: Int? = null,
    val fileSuffix: String? = null,
    val useGlobalPayloadLensIndex: Boolean? = null,
    val payloadLensIndex: List<String>? = null,
)
