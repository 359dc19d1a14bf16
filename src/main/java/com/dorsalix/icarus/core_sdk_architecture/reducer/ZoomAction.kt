/*
 * Forwards a zoom value to the reducer's executor. Any exception is logged as "zoom failed" and
 * not rethrown.
 */
package com.dorsalix.icarus.core_sdk_architecture.reducer

import kotlinx.coroutines.CoroutineScope

import timber.log.Timber

internal class ZoomAction(
    private val scope: CoroutineScope,
    private val reducer: VideoReducer,
) {
    /**
     * As an operator it is called like a function. For example, zoomAction(2.0f) passes 2.0
     * unchanged to setCameraZoom.
     */
    suspend operator fun invoke(zoom: Float) {
        runCatching {
            reducer.executorContract.setCameraZoom(zoom)
        }.onFailure { throwable ->
            Timber.tag(VideoReducer.TAG).e(throwable, "zoom failed")
        }
    }
}
