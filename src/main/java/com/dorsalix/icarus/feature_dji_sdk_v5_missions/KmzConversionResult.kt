/*
 * Pairs a KMZ file path, kept as a plain String, with a Wayline value.
 */
package com.dorsalix.icarus.feature_dji_sdk_v5_missions

import com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.waylines.Wayline

data class KmzConversionResult(
    val kmzPath: String,
    val wayline: Wayline,
)
