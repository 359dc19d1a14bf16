/*
 * Runs the by-id lookup block in a child coroutine that has its own exception handler, then
 * suspends until the child finishes, so the caller can read result afterwards.
 */
package com.dorsalix.icarus.feature_atlas

import com.dorsalix.icarus.core_models.rest.AtlasAssetDTO
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal suspend fun CoroutineScope.getAssetByIdSafeLaunch(
    result: Ref.ObjectRef<AtlasAssetDTO?>,
    manager: AtlasManager,
    id: String
) = launch(AtlasManagerGetAssetByIdExceptionHandler(CoroutineExceptionHandler.Key)) {
    AtlasManagerGetAssetByIdBlock(result, manager, id)()
}.join()
