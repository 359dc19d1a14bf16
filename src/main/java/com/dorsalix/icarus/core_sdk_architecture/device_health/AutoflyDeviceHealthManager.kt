/*
 * Connects an optional health data source to the product connection flow of djiManager and to an
 * Android lifecycle. After lifecycleObserver is registered, ON_CREATE collects
 * isProductConnectedFlow, starting the source on true and stopping it on false. ON_DESTROY cancels
 * that collection, stops the source and cancels the scopes. The health and status getters forward
 * to the source and give null when none was supplied.
 */
package com.dorsalix.icarus.core_sdk_architecture.device_health

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.dorsalix.icarus.core_common.BaseManager
import com.dorsalix.icarus.core_common.cancelCoroutine
import com.dorsalix.icarus.core_models.local.AutoflyDeviceHealthMessage
import com.dorsalix.icarus.core_models.local.AutoflyDeviceStatus
import com.dorsalix.icarus.core_sdk_architecture.AutoflyDJIManager
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class AutoflyDeviceHealthManager(
    private val djiManager: AutoflyDJIManager,
    private val dataSource: AutoflyDeviceHealthDataSource? = null
) : BaseManager() {

    /**
     * Holds the connection collection; onCreate cancels the earlier job before starting another.
     */
    private var listeningJob: Job? = null

    val healthState: List<AutoflyDeviceHealthMessage>?
        get() = dataSource?.healthState
    val healthStateFlow: Flow<List<AutoflyDeviceHealthMessage>>?
        get() = dataSource?.healthStateFlow

    val deviceStatus: AutoflyDeviceStatus?
        get() = dataSource?.deviceStatus
    val deviceStatusFlow: Flow<AutoflyDeviceStatus?>?
        get() = dataSource?.deviceStatusFlow

    val lifecycleObserver by lazy {
        LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_CREATE -> onCreate()
                Lifecycle.Event.ON_DESTROY -> onDestroy()
                else -> {}
            }
        }
    }

    private fun onCreate() {
        listeningJob.cancelCoroutine()
        listeningJob = null
        listeningJob = djiManager.isProductConnectedFlow
            .onEach {
                // Each emission switches the source, so a later true after false starts it again.
                if (it) startListening() else stopListening()
            }.catch {
                // Errors from the connection flow are ignored
            }.launchIn(defaultCoroutineScope)
    }
    private fun onDestroy() {
        listeningJob.cancelCoroutine()
        listeningJob = null

        // Needed because cancelling the collection never reaches the false branch while the
        // product is still connected.
        stopListening()

        cancelScopes()
    }

    private fun startListening() {
        dataSource?.startListening()
    }
    private fun stopListening() {
        dataSource?.stopListening()
    }
}
