package com.dorsalix.icarus.app_dji_v5.ui

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch

/**
 * Collects camera stream state changes and updates the video feed accordingly.
 */
internal suspend fun collectCameraStream(owner: LifecycleOwner, state: Lifecycle.State, flow: Flow<Any?>, fragment: AutoflyFragment) =
    owner.repeatOnLifecycle(state) { 
        // Upstream errors are swallowed and end collection until the lifecycle drops below state
        // and re-enters it.
        flow.catch { }.collect(CameraStreamCollector(this, fragment)) 
    }
