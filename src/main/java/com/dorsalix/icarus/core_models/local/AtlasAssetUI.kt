/*
 * Pairs an atlas asset record with its fetch status and an optional formatted size.
 */
package com.dorsalix.icarus.core_models.local

import com.dorsalix.icarus.core_models.rest.AtlasAssetDTO

data class AtlasAssetUI(
    val atlasAssetDTO: AtlasAssetDTO,
    val dataStatus: DataFetchStatus,
    val sizeFormatted: String? = null
)
