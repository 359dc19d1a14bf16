package com.dorsalix.icarus.core_models.rest

/**
 * A single cloud-managed feature toggle.
 *
 * The [id] identifies the feature (e.g. "street_view_overlay", "stream_tag").
 * [config] holds optional feature-specific settings.
 */
data class CloudFeature(
    val id: String,
    val enabled: Boolean = false,
    val displayName: String? = null,
    val description: String? = null,
    val config: FeatureConfig? = null,
)
