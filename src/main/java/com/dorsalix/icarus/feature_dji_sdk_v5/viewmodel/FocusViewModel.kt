/*
 * Drives the focus manager from an Android lifecycle and from drone connectivity, and offers
 * snapshot reads of the focus mode and the manual focus state. Once lifecycleObserver is
 * registered, ON_CREATE starts a collector that inits the manager on connect and destroys it on
 * disconnect. ON_DESTROY, and also onCleared, cancel that collector, destroy the manager and
 * cancel the default scope.
 */
package com.dorsalix.icarus.feature_dji_sdk_v5.viewmodel

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver

import com.dorsalix.icarus.core_common.BaseViewModel
import com.dorsalix.icarus.core_common.cancelCoroutine
import com.dorsalix.icarus.core_models.local.AutoflyFocusMode
import com.dorsalix.icarus.core_sdk_architecture.ManualFocusState
import com.dorsalix.icarus.feature_dji_sdk_v5.manager.DJIManager
import com.dorsalix.icarus.feature_dji_sdk_v5.manager.FocusManager

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class FocusViewModel(
    private val djiManager: DJIManager,
    val focusManager: FocusManager
) : BaseViewModel() {


    /**
     * Reads the current value only at the moment of the call, so callers see no later changes.
     */
    val isManualFocus: Boolean
        get() = focusManager.focusModeFlow.value == AutoflyFocusMode.MANUAL

    val manualFocusState: ManualFocusState
        get() = focusManager.manualFocusStateFlow.value
    private var connectionJob: Job? = null
    val lifecycleObserver: LifecycleEventObserver by lazy { LifecycleEventObserver { _, event ->
        when(event) {
            Lifecycle.Event.ON_CREATE -> onCreate()
            Lifecycle.Event.ON_DESTROY -> onDestroy()
            else -> {}
        }
    } }

    private fun onCreate() {
        connectionJob = djiManager.isProductConnectedFlow
            .onEach { isProductConnected ->
                if (isProductConnected) {
                    focusManager.init()
                } else {
                    focusManager.destroy()
                }
            }
            .catch { }
            .launchIn(defaultCoroutineScope)
    }

    private fun onDestroy() {
        connectionJob.cancelCoroutine()
        connectionJob = null
        focusManager.destroy()
        cancelDefaultScope()
    }

    /**
     * onDestroy may already have run from ON_DESTROY, so each of its steps must tolerate a second
     * call.
     */
    override fun onCleared() {
        onDestroy()
        super.onCleared()
    }

}
