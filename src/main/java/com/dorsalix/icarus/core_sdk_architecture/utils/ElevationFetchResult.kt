/*
 * Wraps an elevation lookup outcome as Success or Failure; both variants expose an elevations
 * list, and Failure also carries the ElevationApiException cause.
 */
package com.dorsalix.icarus.core_sdk_architecture.utils

import com.dorsalix.icarus.core_models.local.ElevationResult
import com.dorsalix.icarus.feature_elevation.ElevationApiException

sealed class ElevationFetchResult {
    /**
     * Declared on the base type so callers can read elevations without first checking which
     * variant they hold.
     */
    abstract val elevations : List<ElevationResult>

    data class Success (override val elevations: List<ElevationResult>) : ElevationFetchResult()
    data class Failure (override val elevations: List<ElevationResult>, val cause : ElevationApiException) : ElevationFetchResult()
}
