/*
 * Loads the map's zoom points in a child coroutine with a handler that discards exceptions, then
 * joins it, so the holder is filled once this returns normally.
 */
package com.dorsalix.icarus.ui_map.map

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal suspend fun CoroutineScope.launchCameraPositionZoomPoints(
    result: Ref.ObjectRef<Any?>,
    mapDataManager: AutoflyMapDataManager,
) {
    val job =
        launch(
            CameraPositionLaunchExceptionHandler(CoroutineExceptionHandler),
        ) {
            loadCameraPositionZoomPoints(result, mapDataManager)
        }
    job.join()
}
