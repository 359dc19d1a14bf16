/*
 * Internal holder of an optional version and lens list, both defaulting to null.
 */
package com.dorsalix.icarus.core_models.rest

internal data class SiPhotoParamJson(
    val version: Int? = null,
    val lenses: List<String>? = null,
)
