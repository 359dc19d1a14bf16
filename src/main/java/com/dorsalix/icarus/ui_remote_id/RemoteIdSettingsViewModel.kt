/*
 * Lets a screen read and edit remote ID settings. State comes straight from the manager's flow,
 * and each user action is passed to the manager on the IO coroutine scope. Text input goes through
 * store, which turns the save result into a one-time UI event. The toggle and the update action
 * turn a boolean outcome into a success or failure event.
 */
package com.dorsalix.icarus.ui_remote_id

import com.dorsalix.icarus.core_common.BaseViewModel
import com.dorsalix.icarus.core_models.local.AutoflyRemoteIdRegion
import com.dorsalix.icarus.core_models.local.AutoflyRemoteIdSaveResult
import com.dorsalix.icarus.core_models.local.AutoflyRemoteIdState
import com.dorsalix.icarus.core_sdk_architecture.AutoflyRemoteIdManager
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow

class RemoteIdSettingsViewModel(
    private val remoteIdManager: AutoflyRemoteIdManager,
) : BaseViewModel() {

    val stateFlow: StateFlow<AutoflyRemoteIdState> = remoteIdManager.stateFlow

    /**
     * With no replay and one buffer slot, tryEmit never suspends. An event emitted while nobody
     * collects, or while the slot is still full, is lost.
     */
    private val _uiEvent = MutableSharedFlow<RemoteIdUiEvent>(replay = 0, extraBufferCapacity = 1)
    internal val uiEvent: SharedFlow<RemoteIdUiEvent> = _uiEvent.asSharedFlow()

    val availableRegions: List<AutoflyRemoteIdRegion>
        get() = remoteIdManager.getAvailableRegions()

    /**
     * Unlike the other handlers, this runs synchronously and emits no event.
     */
    fun onRegionSelected(region: AutoflyRemoteIdRegion?) {
        remoteIdManager.setRegionOverride(region)
    }

    fun onUaRegistrationNumberSubmitted(number: String) {
        // Whitespace around the input is trimmed, so " AB1 " is stored as "AB1".
        store { remoteIdManager.setUaRegistrationNumber(number.trim()) }
    }

    fun onOperatorRegistrationNumberSubmitted(number: String) {
        store { remoteIdManager.setOperatorRegistrationNumber(number.trim()) }
    }

    fun onRealNameTagSubmitted(tag: String) {
        store { remoteIdManager.setRealNameTag(tag.trim()) }
    }

    fun onElectronicIdToggled(enabled: Boolean) {
        ioCoroutineScope.launch {
            val saved = remoteIdManager.setElectronicIdEnabled(enabled)
            _uiEvent.tryEmit(if (saved) RemoteIdUiEvent.Saved else RemoteIdUiEvent.SaveFailed)
        }
    }

    fun onUpdateFromUomClicked() {
        ioCoroutineScope.launch {
            val updated = remoteIdManager.updateRealNameRegistrationFromUom()
            _uiEvent.tryEmit(if (updated) RemoteIdUiEvent.UomUpdated else RemoteIdUiEvent.UomUpdateFailed)
        }
    }

    /**
     * Runs the save off the main thread and maps every save result to exactly one event.
     */
    private fun store(action: suspend () -> AutoflyRemoteIdSaveResult) {
        ioCoroutineScope.launch {
            val result = action()
            val event = when (result) {
                AutoflyRemoteIdSaveResult.APPLIED -> RemoteIdUiEvent.Saved
                AutoflyRemoteIdSaveResult.STORED_PENDING_AIRCRAFT -> RemoteIdUiEvent.SavedPendingAircraft
                AutoflyRemoteIdSaveResult.FAILED -> RemoteIdUiEvent.SaveFailed
            }
            _uiEvent.tryEmit(event)
        }
    }
}
