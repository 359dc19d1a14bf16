/*
 * Looks up an asset by id in a supervised child coroutine; if that leaves no result and
 * withRemoteCheck is set, it reloads assets and searches them.
 */
package com.dorsalix.icarus.feature_atlas

import com.dorsalix.icarus.core_models.rest.AtlasAssetDTO
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.supervisorScope

suspend fun AtlasManager.getAssetById(id: String, withRemoteCheck: Boolean): AtlasAssetDTO? {
    val result = Ref.ObjectRef<AtlasAssetDTO?>()
    // Under supervisorScope, a failing child does not cancel this caller, and the child is joined
    // before result is read.
    supervisorScope {
        getAssetByIdSafeLaunch(result, this@getAssetById, id)
    }
    return when {
        result.element != null -> result.element
        // Not found: reload the assets and search them for the id
        withRemoteCheck -> loadAssets(true).find { it.atlasAssetDTO.id == id }?.atlasAssetDTO
        else -> result.element
    }
}
