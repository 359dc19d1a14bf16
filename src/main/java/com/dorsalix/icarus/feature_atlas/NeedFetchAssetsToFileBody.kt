/*
 * Checks whether any non-temporary atlas asset loaded from the database still passes
 * AtlasManager's filterAssetsToStore, and writes that answer into a reference shared with the
 * caller.
 */
package com.dorsalix.icarus.feature_atlas

import kotlin.jvm.internal.Ref

internal suspend fun needFetchAssetsToFileBody(
    atlasManager: AtlasManager,
    result: Ref.ObjectRef<Boolean>
) {
    val assets =
        atlasManager.getAssetsFromDB()
            .let(atlasManager::nonTemporaryAtlasAssets)
            .let { with(atlasManager) { it.filterAssetsToStore() } }
            .isNotEmpty()
    result.element = assets
}
