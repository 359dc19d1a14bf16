/*
 * Builds the Gson factory that reads FeatureConfig by its "type" label, mapping "ai_detection" to
 * AiDetection and any other or missing label to Unknown.
 */
package com.dorsalix.icarus.core_models.type_adapters

import com.dorsalix.icarus.core_models.rest.FeatureConfig

fun featureConfigAdapterFactory(): RuntimeTypeAdapterFactory<FeatureConfig> =
    RuntimeTypeAdapterFactory.of(FeatureConfig::class.java)
        .registerSubtype(FeatureConfig.AiDetection::class.java, "ai_detection")
        .registerDefaultType(FeatureConfig.Unknown::class.java)
