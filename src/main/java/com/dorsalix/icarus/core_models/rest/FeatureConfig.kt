/*
 * Closed set of feature settings: either AI detection model details or Unknown, which keeps an
 * untyped raw map.
 */
package com.dorsalix.icarus.core_models.rest

sealed class FeatureConfig {
    /**
     * Describes the model download and its input size; detection thresholds default to 0.5
     * confidence and 0.1 IoU.
     */
    data class AiDetection(
        val modelId: String,
        val modelVersion: String,
        val downloadUrl: String,
        val fileSizeMb: Float,
        val inputWidth: Int,
        val inputHeight: Int,
        val numPredictions: Int,
        val classNames: List<String>,
        val defaultConfidence: Float = 0.5f,
        val defaultIouThreshold: Float = 0.1f,

        val displayName: String,
        val description: String? = null,
    ) : FeatureConfig()

    data class Unknown(val raw: Map<String, Any> = emptyMap()) : FeatureConfig()
}
