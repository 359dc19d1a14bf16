/*
 * Runs the fetch-need check in a child coroutine, hands its handler the result reference and retry
 * counter, and suspends until that child finishes.
 */
package com.dorsalix.icarus.feature_atlas

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref

internal suspend fun CoroutineScope.needFetchAssetsToFileRetry(
    result: Ref.ObjectRef<Boolean>,
    retryCounter: Int,
    atlasManager: AtlasManager
) {
    val needFetchAssetsToFile = launch(
        context =
    NeedFetchAssetsToFileExceptionHandler(CoroutineExceptionHandler, result, retryCounter)) {
        needFetchAssetsToFileBody(atlasManager, result)
    }
    // Joining ensures that the result reference has been set before this function returns,
    // whenever the body completes normally.
    needFetchAssetsToFile.join()
}
