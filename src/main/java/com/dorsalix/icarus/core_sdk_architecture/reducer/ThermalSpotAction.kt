/*
 * Sets the thermal spot metering point through the reducer's executor from two coordinates. Any
 * exception is logged as an error and swallowed.
 */
package com.dorsalix.icarus.core_sdk_architecture.reducer

import timber.log.Timber

internal class ThermalSpotAction(
    private val reducer: VideoReducer,
    private val xPercent: Double,
    private val yPercent: Double,
) {
    /**
     * Both coordinates are passed on unchanged, with no range check here. A failure ends only in
     * the log.
     */
    suspend fun run() {
        runCatching {
            reducer.executorContract.also { executor ->
                executor.setThermalSpotMeteringPoint(xPercent, yPercent)
            }
        }.onFailure { throwable ->
            Timber.tag(VideoReducer.TAG).e(throwable, "video interaction action failed")
        }
    }
}
