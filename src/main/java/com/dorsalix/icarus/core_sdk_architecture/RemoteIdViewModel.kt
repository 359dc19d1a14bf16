/*
 * Ties an optional remote ID manager to a host lifecycle and to the device connection state. Once
 * the observer sees ON_CREATE, the view model collects the connection flow, starting the manager
 * on each true value and stopping it on each false. ON_DESTROY, or clearing the view model, ends
 * that collection and stops the manager.
 */
package com.dorsalix.icarus.core_sdk_architecture

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.dorsalix.icarus.core_common.BaseViewModel
import com.dorsalix.icarus.core_common.cancelCoroutine
import com.dorsalix.icarus.core_sdk_contracts.SdkDeviceConnectionContract
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * This [RemoteIdViewModel] can be used by any Fragment that needs the lifecycle of the drone [AutoflyRemoteIdManager].
 */
class RemoteIdViewModel(
    private val connectionContract: SdkDeviceConnectionContract,
    private val remoteIdManager: AutoflyRemoteIdManager? = null
) : BaseViewModel() {

    private var connectionJob: Job? = null

    /**
     * Lazy, so every read returns the same observer instance and a host can add and remove it
     * consistently.
     */
    val lifecycleObserver by lazy {
        LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_CREATE -> onCreate()
                Lifecycle.Event.ON_DESTROY -> onDestroy()
                else -> Unit
            }
        }
    }

    private fun onCreate() {
        // Drops any earlier collection first, so a repeated ON_CREATE leaves only one collector.
        connectionJob.cancelCoroutine()
        // An error from the flow is swallowed by catch, which ends collection without stopping the
        // manager.
        connectionJob =
            connectionContract
                .isConnectedFlow
                .onEach {
                    // Start the manager while connected, stop it otherwise
                    if (it) remoteIdManager?.onCreate()
                    else remoteIdManager?.onDestroy()
                }
                .catch { }
                .launchIn(defaultCoroutineScope)
    }

    private fun onDestroy() {
        connectionJob.cancelCoroutine()
        connectionJob = null
        // Stops the manager even when the last connection value was false.
        remoteIdManager?.onDestroy()
    }

    override fun onCleared() {
        onDestroy()
        cancelScopes()
        super.onCleared()
    }
}
