/*
 * Asks the reducer's executor to set the thermal metering area from four edge coordinates. Any
 * exception is logged as an error and is not passed on to the caller.
 */
package com.dorsalix.icarus.core_sdk_architecture.reducer

import timber.log.Timber

internal class ThermalRegionAction(
    private val reducer: VideoReducer,
    private val left: Double,
    private val top: Double,
    private val right: Double,
    private val bottom: Double,
) {
    /**
     * The values reach the executor unchanged, in left, top, right, bottom order. run returns
     * normally whether or not the call succeeds.
     */
    suspend fun run() {
        runCatching {
            reducer.executorContract.also { executor ->
                executor.setThermalRegionMeteringArea(left, top, right, bottom)
            }
        }.onFailure { throwable ->
            Timber.tag(VideoReducer.TAG).e(throwable, "video interaction action failed")
        }
    }
}
