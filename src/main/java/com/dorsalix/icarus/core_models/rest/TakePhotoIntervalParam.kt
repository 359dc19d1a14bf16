/*
 * Groups nullable capture settings, adding an interval to the fields TakePhotoParam also carries.
 */
package com.dorsalix.icarus.core_models.rest

data class TakePhotoIntervalParam(
    val interval: Float? = null,
    val payloadPositionIndex: Int? = null,
    val fileSuffix: String? = null,
    val useGlobalPayloadLensIndex: Boolean? = null,
    val payloadLensIndex: List<String>? = null,
)
