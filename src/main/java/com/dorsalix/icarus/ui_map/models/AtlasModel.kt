/*
 * Wraps atlas assets for display, either one at a time or grouped in named folders. Both kinds
 * expose the same name, fetch status and asset list, so callers can treat them alike.
 */
package com.dorsalix.icarus.ui_map.models

import com.dorsalix.icarus.core_models.local.AtlasAssetUI
import com.dorsalix.icarus.core_models.local.DataFetchStatus

sealed class AtlasModel {

    abstract val visibleName: String
    abstract val dataStatus: DataFetchStatus
    abstract val assets: List<AtlasAssetUI>

    data class AtlasAssetItem(
        val atlasAssetUI: AtlasAssetUI
    ): AtlasModel() {
        override val visibleName: String get() = atlasAssetUI.atlasAssetDTO.name.orEmpty()
        override val dataStatus: DataFetchStatus get() = atlasAssetUI.dataStatus
        override val assets: List<AtlasAssetUI> get() = listOf(atlasAssetUI)
    }

    data class AtlasFolder(
        val name: String,
        val atlasAssets: List<AtlasAssetItem>
    ): AtlasModel() {

        override val visibleName: String get() = name
        /**
         * A folder's status is rolled up from its items. An empty folder counts as SUCCESS because
         * all() holds when there are no items. Otherwise LOADING outranks failures, so [SUCCESS,
         * LOADING, ERROR] gives LOADING.
         */
        override val dataStatus: DataFetchStatus get() = when {
            atlasAssets.all { it.dataStatus == DataFetchStatus.SUCCESS } -> DataFetchStatus.SUCCESS
            atlasAssets.any { it.dataStatus == DataFetchStatus.LOADING } -> DataFetchStatus.LOADING
            else -> DataFetchStatus.ERROR
        }
        override val assets: List<AtlasAssetUI> get() = atlasAssets.map { it.atlasAssetUI }
    }
}
