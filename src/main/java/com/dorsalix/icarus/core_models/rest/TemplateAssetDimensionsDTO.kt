/*
 * Holds optional height and width floats, either of which may be null.
 */
package com.dorsalix.icarus.core_models.rest

data class TemplateAssetDimensionsDTO(
    val height: Float? = null,
    val width: Float? = null,
)
