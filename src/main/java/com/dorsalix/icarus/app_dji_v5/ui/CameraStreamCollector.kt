package com.dorsalix.icarus.app_dji_v5.ui

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

/**
 * Collector that refreshes the camera stream from the current lens and thermal PiP state.
 */
internal class CameraStreamCollector(
    private val scope: CoroutineScope,
    private val fragment: AutoflyFragment
) : FlowCollector<Any?> {
    /**
     * The emitted value is ignored; lens and thermal PiP are read from fragment state on every
     * emission.
     */
    override suspend fun emit(value: Any?) {
        fragment.handleCameraStreamUpdate(
            fragment.videoManagerV5.currentLens,
            fragment.droneViewModel.djiManager.thermalPipEnabled == true
        )
    }
}
