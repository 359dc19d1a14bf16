/*
 * Carries an optional model path and optional dimensions, both defaulting to null.
 */
package com.dorsalix.icarus.core_models.rest

data class TemplateAssetDTO(
    val modelPath: String? = null,
    val dimensions: TemplateAssetDimensionsDTO? = null,
)
