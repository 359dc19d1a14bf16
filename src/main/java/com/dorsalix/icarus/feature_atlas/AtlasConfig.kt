package com.dorsalix.icarus.feature_atlas

/**
 * Both URLs start empty and stay so until something assigns them.
 */
object AtlasConfig {
    var ATLAS_API_BASE_URL: String = ""
    var ATLAS_MODELS_URL: String = ""
}
