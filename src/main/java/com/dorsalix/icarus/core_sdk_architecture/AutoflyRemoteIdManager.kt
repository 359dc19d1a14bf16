/*
 * Mirrors the aircraft's Remote ID status into one state flow and keeps stored identity values in
 * step with the aircraft. onCreate binds each contract flow to a state field and loads the
 * persisted override and identity values. It then watches the active region and connection, so
 * when the aircraft connects, or the region changes while connected, the region is applied and
 * stored values are pushed. Every state change goes through updateState, which recomputes the
 * active region. Setters persist first and push only when an aircraft is connected; without a
 * Remote ID contract most calls return early or report failure.
 */
package com.dorsalix.icarus.core_sdk_architecture

import com.dorsalix.icarus.core_common.BaseManager
import com.dorsalix.icarus.core_datastore.DataStoreRepository
import com.dorsalix.icarus.core_models.local.AutoflyRemoteIdRegion
import com.dorsalix.icarus.core_models.local.AutoflyRemoteIdSaveResult
import com.dorsalix.icarus.core_models.local.AutoflyRemoteIdState
import com.dorsalix.icarus.core_models.local.AutoflyCClass
import com.dorsalix.icarus.core_models.local.AutoflyRealNameRegistrationState
import com.dorsalix.icarus.core_models.local.AutoflyRemoteIdWorkingState
import com.dorsalix.icarus.core_sdk_contracts.SdkDeviceConnectionContract
import com.dorsalix.icarus.core_sdk_contracts.SdkRemoteIdContract
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import timber.log.Timber

class AutoflyRemoteIdManager(
    private val connectionContract: SdkDeviceConnectionContract?,
    private val remoteIdContract: SdkRemoteIdContract?,
    private val dataStoreRepository: DataStoreRepository
): BaseManager() {
    /**
     * Guards against binding the flows twice. onDestroy resets it so a later onCreate can bind
     * again.
     */
    private var started = false

    /**
     * The first argument is true only when a Remote ID contract was supplied.
     */
    private val _stateFlow = MutableStateFlow(
        AutoflyRemoteIdState(remoteIdContract != null)
    )
    val stateFlow: StateFlow<AutoflyRemoteIdState> = _stateFlow.asStateFlow()

    fun onCreate() {
        // Without a contract nothing is bound and the state keeps its initial values.
        val contract = remoteIdContract ?: return
        if (started) return
        started = true

        // Null regions, working states, C-classes and real-name states are stored as UNKNOWN so
        // those fields stay non-null. Other values are copied as given.
        contract.detectedRegionFlow.bindToState { state, region ->
            state.copy(detectedRegion = region ?: AutoflyRemoteIdRegion.UNKNOWN)
        }
        contract.detectedAreaNameFlow.bindToState { state, areaName ->
            state.copy(detectedAreaName = areaName)
        }
        contract.detectedAreaCodeFlow.bindToState { state, areaCode ->
            state.copy(detectedAreaCode = areaCode)
        }
        contract.broadcastEnabledFlow.bindToState { state, enabled ->
            state.copy(broadcastEnabled = enabled)
        }
        contract.workingStateFlow.bindToState { state, workingState ->
            state.copy(workingState = workingState ?: AutoflyRemoteIdWorkingState.UNKNOWN)
        }
        contract.uaRegistrationNumberImportedFlow.bindToState { state, imported ->
            state.copy(uaRegistrationNumberImported = imported)
        }
        contract.operatorRegistrationNumberImportedFlow.bindToState { state, imported ->
            state.copy(operatorRegistrationNumberImported = imported)
        }
        contract.electronicIdEnabledFlow.bindToState { state, enabled ->
            state.copy(electronicIdEnabled = enabled)
        }
        contract.cClassFlow.bindToState { state, cClass ->
            state.copy(cClass = cClass ?: AutoflyCClass.UNKNOWN)
        }
        contract.realNameStateFlow.bindToState { state, realNameState ->
            state.copy(realNameState = realNameState ?: AutoflyRealNameRegistrationState.UNKNOWN)
        }
        // The connection contract is optional. Without it, nothing shown here updates
        // aircraftConnected, so the region watcher only applies a region if the initial state
        // already reads connected.
        connectionContract?.isConnectedFlow?.bindToState { state, connected ->
            state.copy(aircraftConnected = connected)
        }

        ioCoroutineScope.launch(defExpHandler) {
            // Persisted values are loaded before the watcher starts, so the first region applied
            // already reflects a stored override.
            loadPersistedValues()

            // distinctUntilChanged on the region-and-connected pair limits when a region is
            // applied: on connecting, and on a region change while connected. Other state updates
            // do not re-apply it. A disconnect emits a new pair but applies nothing.
            _stateFlow
                .map { it.activeRegion to it.aircraftConnected }
                .distinctUntilChanged()
                .onEach { (region, connected) ->
                    if (connected) {
                        applyRegion(region)
                    }
                }
                .catch { error ->
                    Timber.tag(TAG).w(error, "Remote ID region watcher failed")
                }
                .launchIn(defaultCoroutineScope)
        }
    }

    fun onDestroy() {
        // Clears the guard and the contract, then cancels the scopes, which ends every bound flow
        // and the region watcher.
        started = false
        remoteIdContract?.clear()
        cancelScopes()
    }

    fun getState(): AutoflyRemoteIdState {
        return _stateFlow.value
    }

    fun getRemoteIdEnabled(): Boolean {
        return _stateFlow.value.broadcasting
    }

    fun getNeedsAttention(): Boolean {
        return _stateFlow.value.needsAttention
    }

    fun getAvailableRegions(): List<AutoflyRemoteIdRegion> {
        // Returns an empty list when there is no contract.
        return remoteIdContract?.supportedRegions.orEmpty()
    }

    fun setRegionOverride(region: AutoflyRemoteIdRegion?) {
        // Passing null removes the override, so the active region falls back to the detected one,
        // and null is also passed to the store. While connected, the watcher applies the new
        // active region.
        updateState { it.copy(regionOverride = region) }
        ioCoroutineScope.launch(defExpHandler) {
            dataStoreRepository.setString(KEY_REMOTE_ID_REGION_OVERRIDE, region?.name)
        }
    }

    suspend fun setUaRegistrationNumber(number: String): AutoflyRemoteIdSaveResult {
        return saveIdentityValue(
            key = KEY_UA_REGISTRATION_NUMBER,
            value = number,
            remember = { state, value -> state.copy(uaRegistrationNumber = value) },
            push = { contract -> contract.setUaRegistrationNumber(number) },
        )
    }

    suspend fun setOperatorRegistrationNumber(number: String): AutoflyRemoteIdSaveResult {
        return saveIdentityValue(
            key = KEY_OPERATOR_REGISTRATION_NUMBER,
            value = number,
            remember = { state, value -> state.copy(operatorRegistrationNumber = value) },
            push = { contract -> contract.setOperatorRegistrationNumber(number) },
        )
    }

    suspend fun setRealNameTag(tag: String): AutoflyRemoteIdSaveResult {
        return saveIdentityValue(
            key = KEY_REAL_NAME_TAG,
            value = tag,
            remember = { state, value -> state.copy(realNameTag = value) },
            push = { contract -> contract.setRealNameTag(tag) },
        )
    }

    /**
     * Not persisted or kept in state here; the state changes only when electronicIdEnabledFlow
     * emits.
     */
    suspend fun setElectronicIdEnabled(enabled: Boolean): Boolean {
        val contract = remoteIdContract ?: return false
        return contract.setElectronicIdEnabled(enabled)
    }

    /**
     * Stores the value in the data store and the state before any aircraft call, so it survives a
     * disconnect. It returns FAILED without a contract and STORED_PENDING_AIRCRAFT when no
     * aircraft is connected. Otherwise it returns APPLIED or FAILED according to what push
     * returns. Pending values are sent later by pushPersistedValues when a region is applied.
     */
    private suspend fun saveIdentityValue(
        key: String,
        value: String,
        remember: (AutoflyRemoteIdState, String) -> AutoflyRemoteIdState,
        push: suspend (SdkRemoteIdContract) -> Boolean,
    ): AutoflyRemoteIdSaveResult {
        val contract = remoteIdContract ?: return AutoflyRemoteIdSaveResult.FAILED
        dataStoreRepository.setString(key, value)
        updateState { remember(it, value) }
        if (!getState().aircraftConnected) {
            return AutoflyRemoteIdSaveResult.STORED_PENDING_AIRCRAFT
        }
        return if (push(contract)) {
            AutoflyRemoteIdSaveResult.APPLIED
        } else {
            AutoflyRemoteIdSaveResult.FAILED
        }
    }

    suspend fun updateRealNameRegistrationFromUom(): Boolean {
        val contract = remoteIdContract ?: return false
        return contract.updateRealNameRegistrationFromUom()
    }

    fun refresh() {
        val state = getState()
        // Does nothing while disconnected. Otherwise it reapplies the active region and pushes
        // stored values even though the region has not changed.
        if (!state.aircraftConnected) return

        applyRegion(state.activeRegion)
    }

    /**
     * The region is applied synchronously, then values are pushed in a separate IO coroutine, so
     * this returns before they reach the aircraft.
     */
    private fun applyRegion(region: AutoflyRemoteIdRegion) {
        val contract = remoteIdContract ?: return
        contract.applyRegion(region)
        ioCoroutineScope.launch(defExpHandler) {
            pushPersistedValues(region)
        }
    }

    private suspend fun pushPersistedValues(region: AutoflyRemoteIdRegion) {
        val contract = remoteIdContract ?: return
        // The state is read once, so a value set after this snapshot is not pushed by this call.
        val state = getState()

        // This applies to each number the region requires. A locally stored value is written to
        // the aircraft. When none is stored, a non-blank value read from the aircraft is saved
        // locally and put into state. Example: no stored UA number, but the aircraft returns one,
        // so it is persisted and not written back.
        if (region.requiresUaRegistrationNumber) {
            val uaRegistrationNumber = state.uaRegistrationNumber
            if (uaRegistrationNumber.isNullOrBlank()) {
                val stored = contract.getUaRegistrationNumber()
                if (!stored.isNullOrBlank()) {
                    dataStoreRepository.setString(KEY_UA_REGISTRATION_NUMBER, stored)
                    updateState { it.copy(uaRegistrationNumber = stored) }
                }
            } else {
                contract.setUaRegistrationNumber(uaRegistrationNumber)
            }
        }

        if (region.requiresOperatorRegistrationNumber) {
            val operatorRegistrationNumber = state.operatorRegistrationNumber
            if (operatorRegistrationNumber.isNullOrBlank()) {
                val stored = contract.getOperatorRegistrationNumber()
                if (!stored.isNullOrBlank()) {
                    dataStoreRepository.setString(KEY_OPERATOR_REGISTRATION_NUMBER, stored)
                    updateState { it.copy(operatorRegistrationNumber = stored) }
                }
            } else {
                contract.setOperatorRegistrationNumber(operatorRegistrationNumber)
            }
        }

        // Unlike the two registration numbers, a tag read from the aircraft is only put into
        // state, not persisted.
        if (region.supportsRealNameRegistration) {
            val realNameTag = state.realNameTag
            if (!realNameTag.isNullOrBlank()) {
                contract.setRealNameTag(realNameTag)
            } else {
                val stored = contract.getRealNameTag()
                if (!stored.isNullOrBlank()) {
                    updateState { it.copy(realNameTag = stored) }
                }
            }
        }
    }

    /**
     * The stored override is matched by enum name, so an unknown or missing name leaves the
     * override unset.
     */
    private suspend fun loadPersistedValues() {
        val storedRegionName = dataStoreRepository.getString(KEY_REMOTE_ID_REGION_OVERRIDE)
        val storedRegion = storedRegionName
            ?.let { name -> AutoflyRemoteIdRegion.entries.firstOrNull { it.name == name } }
        val storedUaNumber = dataStoreRepository.getString(KEY_UA_REGISTRATION_NUMBER)
        val storedOperatorNumber = dataStoreRepository.getString(KEY_OPERATOR_REGISTRATION_NUMBER)
        val storedRealNameTag = dataStoreRepository.getString(KEY_REAL_NAME_TAG)

        // Values already set win over stored ones, for example a value from a setter called before
        // loading finished.
        updateState { current ->
            current.copy(
                regionOverride = current.regionOverride ?: storedRegion,
                uaRegistrationNumber = current.uaRegistrationNumber ?: storedUaNumber,
                operatorRegistrationNumber = current.operatorRegistrationNumber ?: storedOperatorNumber,
                realNameTag = current.realNameTag ?: storedRealNameTag,
            )
        }
    }

    /**
     * Each call launches its own collector on the default scope. A failing source is logged and
     * stops, so its field keeps its last value while the other sources keep running.
     */
    private fun <T> Flow<T>.bindToState(
        update: (AutoflyRemoteIdState, T) -> AutoflyRemoteIdState
    ) {
        onEach { value -> updateState { update(it, value) } }
            .catch { error ->
                Timber.tag(TAG).w(error, "Remote ID state source failed")
            }
            .launchIn(defaultCoroutineScope)
    }

    // The active region is the override when set, otherwise the detected region.
    private fun updateState(reduce: (AutoflyRemoteIdState) -> AutoflyRemoteIdState) {
        // update may run reduce more than once if another writer changes the value in between, so
        // the reduction must not rely on running only once.
        _stateFlow.update { current ->
            val next = reduce(current)
            next.copy(activeRegion = next.regionOverride ?: next.detectedRegion)
        }
    }

    /**
     * These are data-store keys. Renaming any of them loses the values saved under the old name.
     */
    private companion object {
        const val TAG = "AutoflyRemoteId"
        const val KEY_REMOTE_ID_REGION_OVERRIDE = "remote_id_region_override"
        const val KEY_UA_REGISTRATION_NUMBER = "remote_id_ua_registration_number"
        const val KEY_OPERATOR_REGISTRATION_NUMBER = "remote_id_operator_registration_number"
        const val KEY_REAL_NAME_TAG = "remote_id_real_name_tag"
    }
}

/** Atomically applies [reduce], resolving the region to the override or else the detected region. */
private fun MutableStateFlow<AutoflyRemoteIdState>.updateResolved(
    reduce: (AutoflyRemoteIdState) -> AutoflyRemoteIdState,
) {
    while (true) {
        val current = value
        val next = reduce(current)
        val resolved = next.copy(regionOverride = next.regionOverride ?: next.detectedRegion)
        if (compareAndSet(current, resolved)) return
    }
}
