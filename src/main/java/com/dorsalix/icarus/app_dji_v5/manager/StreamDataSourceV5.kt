/*
 * Answers stream-side questions about drone connection by asking the DJI manager.
 */
package com.dorsalix.icarus.app_dji_v5.manager

import com.dorsalix.icarus.core_sdk_architecture.AutoflyDJIManager
import com.dorsalix.icarus.core_streaming.AutoflyStreamDataSource

import kotlinx.coroutines.flow.Flow

class StreamDataSourceV5(
    private val djiManager: AutoflyDJIManager
) : AutoflyStreamDataSource {
    /**
     * The one-shot check asks whether the product is initialised, while the flow tracks
     * connection.
     */
    override fun isDroneConnected(): Boolean = djiManager.isProductInit()
    override fun isDroneConnectedFlow(): Flow<Boolean> = djiManager.isProductConnectedFlow
}
