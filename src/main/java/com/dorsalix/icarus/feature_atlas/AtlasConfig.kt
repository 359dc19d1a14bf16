package com.dorsalix.icarus.feature_atlas

/**
 * Both URLs start from their system properties, empty when unset, until something assigns them.
 */
object AtlasConfig {
    var ATLAS_API_BASE_URL: String = System.getProperty("autofly.atlas.files.url", "")
    var ATLAS_MODELS_URL: String = System.getProperty("autofly.atlas.models.url", "")
}
