/*
 * Connects the SDK's Remote ID and area-code managers to the app's SdkRemoteIdContract. SDK
 * listener pushes become StateFlows of app enums, and SDK callback calls become suspend functions.
 * When a device connects, an area-code listener is registered and the current area is published to
 * the detected-area flows; when it disconnects, clear() removes every listener and resets every
 * flow. applyRegion selects the SDK area strategy, then registers only the status listeners the
 * region needs and seeds broadcast and working state from the current status. Getters and setters
 * run through awaitCompletion and awaitValue, which map a failure or a missing manager to false or
 * null.
 */
package com.dorsalix.icarus.sdk_dji_v5_impl

import com.dorsalix.icarus.core_models.local.AutoflyCClass
import com.dorsalix.icarus.core_models.local.AutoflyRealNameRegistrationState
import com.dorsalix.icarus.core_models.local.AutoflyRemoteIdRegion
import com.dorsalix.icarus.core_models.local.AutoflyRemoteIdWorkingState
import com.dorsalix.icarus.core_sdk_contracts.SdkRemoteIdContract
import dji.sdk.keyvalue.value.flightcontroller.RealNameRegistrationState
import dji.v5.common.callback.CommonCallbacks
import dji.v5.common.error.IDJIError
import dji.v5.manager.aircraft.uas.AreaStrategy
import dji.v5.manager.aircraft.uas.CClassStatus
import dji.v5.manager.aircraft.uas.CClassStatusListener
import dji.v5.manager.aircraft.uas.ElectronicIDStatus
import dji.v5.manager.aircraft.uas.ElectronicIDStatusListener
import dji.v5.manager.aircraft.uas.OperatorRegistrationNumberStatus
import dji.v5.manager.aircraft.uas.OperatorRegistrationNumberStatusListener
import dji.v5.manager.aircraft.uas.RealNameRegistrationStatus
import dji.v5.manager.aircraft.uas.RealNameRegistrationStatusListener
import dji.v5.manager.aircraft.uas.RemoteIdWorkingState
import dji.v5.manager.aircraft.uas.UARegistrationNumberStatus
import dji.v5.manager.aircraft.uas.UARegistrationNumberStatusListener
import dji.v5.manager.aircraft.uas.UASRemoteIDManager
import dji.v5.manager.aircraft.uas.UASRemoteIDStatus
import dji.v5.manager.aircraft.uas.UASRemoteIDStatusListener
import dji.v5.manager.areacode.AreaCode
import dji.v5.manager.areacode.AreaCodeChangeListener
import dji.v5.manager.areacode.AreaCodeData
import dji.v5.manager.areacode.AreaCodeManager
import kotlin.coroutines.resume
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.suspendCancellableCoroutine
import timber.log.Timber


/**
 * Holds mutable per-connection state (the applied region and the listener registrations), so
 * clear() must run between connections to leave the flows at their defaults.
 */
class SdkV5RemoteIdContractImpl : SdkRemoteIdContract {

    private companion object {
        const val TAG = "SdkV5RemoteId"
    }

    /**
     * These are the eight regions for which toAreaStrategy returns a strategy; UNKNOWN is the only
     * region left out.
     */
    override val supportedRegions: List<AutoflyRemoteIdRegion> = listOf(
        AutoflyRemoteIdRegion.US,
        AutoflyRemoteIdRegion.EUROPEAN,
        AutoflyRemoteIdRegion.FRANCE,
        AutoflyRemoteIdRegion.JAPAN,
        AutoflyRemoteIdRegion.CHINA,
        AutoflyRemoteIdRegion.SINGAPORE,
        AutoflyRemoteIdRegion.UNITED_ARAB_EMIRATES,
        AutoflyRemoteIdRegion.GEORGIA,
    )

    /**
     * Holds the last region passed to applyRegion, or null before the first call and after
     * clear(). The next clearListeners call reads it to decide whether electronic ID must be
     * switched off.
     */
    private var appliedRegion: AutoflyRemoteIdRegion? = null

    /**
     * The detected-area flows reflect what the area-code manager reports and are independent of
     * the region passed to applyRegion.
     */
    private val _detectedRegionFlow = MutableStateFlow(AutoflyRemoteIdRegion.UNKNOWN)
    override val detectedRegionFlow = _detectedRegionFlow.asStateFlow()
    private val _detectedAreaNameFlow = MutableStateFlow("")
    override val detectedAreaNameFlow = _detectedAreaNameFlow.asStateFlow()
    private val _detectedAreaCodeFlow = MutableStateFlow("")
    override val detectedAreaCodeFlow = _detectedAreaCodeFlow.asStateFlow()
    /**
     * The status flows below are written only by the listeners and by applyRegion or clear(). A
     * flow whose listener the applied region does not register stays at its false or UNKNOWN
     * default.
     */
    private val _broadcastEnabledFlow = MutableStateFlow(false)
    override val broadcastEnabledFlow = _broadcastEnabledFlow.asStateFlow()
    private val _workingStateFlow = MutableStateFlow(AutoflyRemoteIdWorkingState.UNKNOWN)
    override val workingStateFlow = _workingStateFlow.asStateFlow()
    private val _uaRegistrationNumberImportedFlow = MutableStateFlow(false)
    override val uaRegistrationNumberImportedFlow = _uaRegistrationNumberImportedFlow.asStateFlow()
    private val _operatorRegistrationNumberImportedFlow = MutableStateFlow(false)
    override val operatorRegistrationNumberImportedFlow =
        _operatorRegistrationNumberImportedFlow.asStateFlow()
    private val _electronicIdEnabledFlow = MutableStateFlow(false)
    override val electronicIdEnabledFlow = _electronicIdEnabledFlow.asStateFlow()
    private val _cClassFlow = MutableStateFlow(AutoflyCClass.UNKNOWN)
    override val cClassFlow = _cClassFlow.asStateFlow()
    private val _realNameStateFlow = MutableStateFlow(AutoflyRealNameRegistrationState.UNKNOWN)
    override val realNameStateFlow = _realNameStateFlow.asStateFlow()

    /**
     * This listener is registered for every region and is the only one that updates two flows from
     * a single push.
     */
    private val uasStatusListener = UASRemoteIDStatusListener { status: UASRemoteIDStatus ->
        Timber.tag(TAG).i("UAS Remote ID status changed: $status")
        _broadcastEnabledFlow.value = status.isBroadcastRemoteIdEnabled
        _workingStateFlow.value = status.remoteIdWorkingState.toAutofly()
    }
    private val uaRegistrationNumberListener =
        UARegistrationNumberStatusListener { status: UARegistrationNumberStatus ->
            Timber.tag(TAG).i("UA registration number status changed: $status")
            // Keeps its last value until the next push or until a region without the UA
            // registration requirement resets it.
            _uaRegistrationNumberImportedFlow.value = status.isUARegistrationNumberImport
        }
    private val operatorRegistrationNumberListener =
        OperatorRegistrationNumberStatusListener { status: OperatorRegistrationNumberStatus ->
            Timber.tag(TAG).i("Operator registration number status changed: $status")
            _operatorRegistrationNumberImportedFlow.value =
                status.isOperatorRegistrationNumberImport
        }
    /**
     * This value comes from aircraft status pushes; setElectronicIdEnabled only requests a change
     * and does not write this flow itself.
     */
    private val electronicIdListener = ElectronicIDStatusListener { status: ElectronicIDStatus ->
        Timber.tag(TAG).i("Electronic ID status changed: $status")
        _electronicIdEnabledFlow.value = status.isElectronicIDEnabled
    }
    private val cClassListener = CClassStatusListener { status: CClassStatus ->
        Timber.tag(TAG).i("C-Class status changed: $status")
        _cClassFlow.value = status.toAutofly()
    }
    private val realNameListener =
        RealNameRegistrationStatusListener { status: RealNameRegistrationStatus ->
            Timber.tag(TAG).i("Real name registration state changed: $status")
            // Reads the state reported by the aircraft and maps it; an unmatched or null state
            // becomes UNKNOWN.
            _realNameStateFlow.value = status.realNameRegistrationStateFromAircraft.toAutofly()
        }

    /**
     * The first callback argument is ignored; only the new area data is published.
     */
    private val areaCodeChangeListener =
        AreaCodeChangeListener { _, areaCodeData: AreaCodeData? ->
            publishDetectedArea(areaCodeData)
        }

    /**
     * Wraps getInstance so that a thrown exception yields null. Every caller uses a safe call, so
     * each step quietly does nothing when no manager is available.
     */
    private fun uasManager(): UASRemoteIDManager? =
        runCatching { UASRemoteIDManager.getInstance() }.getOrNull()

    override fun onDeviceConnectionChange(isConnected: Boolean) {
        if (isConnected) {
            // Registration and the first read share one runCatching block. If adding the listener
            // throws, the first publish is skipped and the detected flows keep their previous
            // values.
            runCatching {
                AreaCodeManager.getInstance().addAreaCodeChangeListener(areaCodeChangeListener)
                // Publishes the current area straight away, so the flows are filled before the
                // first change event arrives.
                publishDetectedArea(AreaCodeManager.getInstance().areaCode)
            }.onFailure { error ->
                Timber.tag(TAG).w(error, "Failed to read the detected area code")
            }
        } else {
            // Disconnection runs the full reset, which also forgets the applied region.
            clear()
        }
    }

    /**
     * Returns true only when the region maps to a strategy and setting that strategy returned no
     * error. Listeners are still registered when the method returns false.
     */
    override fun applyRegion(region: AutoflyRemoteIdRegion): Boolean {
        val previousRegion = this.appliedRegion
        // Clearing first keeps a repeated call for the same region from registering listeners
        // twice. It also switches electronic ID off when the previous region supported it and the
        // new one does not.
        clearListeners(leavingRegion = previousRegion, newRegion = region)

        val strategy = region.toAreaStrategy()
        // error is null when the strategy is null, when no manager exists, or when the SDK call
        // reports no error.
        val error = strategy?.let { uasManager()?.setUASRemoteIDAreaStrategy(it) }
        if (error != null) {
            Timber.tag(TAG).w("setUASRemoteIDAreaStrategy($strategy) failed: ${error.description()}")
        } else {
            Timber.tag(TAG).i("Applied Remote ID region $region (strategy $strategy)")
        }

        // The status listener is added whatever the region, because broadcast and working state
        // apply everywhere.
        uasManager()?.addUASRemoteIDStatusListener(uasStatusListener)
        // Each feature listener is added only when the region's flag calls for it. Otherwise the
        // matching flow is reset, so a value left from the previous region cannot linger.
        if (region.requiresUaRegistrationNumber) {
            uasManager()?.addUARegistrationNumberStatusListener(uaRegistrationNumberListener)
        } else {
            _uaRegistrationNumberImportedFlow.value = false
        }
        if (region.requiresOperatorRegistrationNumber) {
            uasManager()?.addOperatorRegistrationNumberStatusListener(
                operatorRegistrationNumberListener
            )
        } else {
            _operatorRegistrationNumberImportedFlow.value = false
        }
        if (region.supportsCClass) {
            uasManager()?.addCClassStatusListener(cClassListener)
        } else {
            _cClassFlow.value = AutoflyCClass.UNKNOWN
        }
        if (region.supportsElectronicId) {
            uasManager()?.addElectronicIDStatusListener(electronicIdListener)
        } else {
            _electronicIdEnabledFlow.value = false
        }
        if (region.supportsRealNameRegistration) {
            uasManager()?.addRealNameRegistrationStatusListener(realNameListener)
        } else {
            _realNameStateFlow.value = AutoflyRealNameRegistrationState.UNKNOWN
        }
        // The region is recorded after the listeners are set up, so the next applyRegion or
        // clear() knows what to tear down.
        appliedRegion = region

        // Seed the flows with the current status.
        uasManager()?.uasRemoteIDStatus?.let { status ->
            _broadcastEnabledFlow.value = status.isBroadcastRemoteIdEnabled
            // Only broadcast and working state are seeded here; the other flows wait for their
            // first listener push.
            _workingStateFlow.value = status.remoteIdWorkingState.toAutofly()
        }

        // For example, UNKNOWN gives a null strategy, so no strategy call is made, error stays
        // null, and the method returns false.
        return error == null && strategy != null
    }

    override fun clear() {
        // The removal is wrapped so that a failure to get the area-code manager cannot stop the
        // resets below.
        runCatching { AreaCodeManager.getInstance().removeAreaCodeChangeListener(areaCodeChangeListener) }
        // Because newRegion is null, electronic ID is switched off whenever the applied region
        // supports it.
        clearListeners(leavingRegion = appliedRegion, newRegion = null)
        appliedRegion = null

        // Every flow returns to the value it had at construction.
        _detectedRegionFlow.value = AutoflyRemoteIdRegion.UNKNOWN
        _detectedAreaNameFlow.value = ""
        _detectedAreaCodeFlow.value = ""
        _broadcastEnabledFlow.value = false
        _workingStateFlow.value = AutoflyRemoteIdWorkingState.UNKNOWN
        _uaRegistrationNumberImportedFlow.value = false
        _operatorRegistrationNumberImportedFlow.value = false
        _electronicIdEnabledFlow.value = false
        _cClassFlow.value = AutoflyCClass.UNKNOWN
        _realNameStateFlow.value = AutoflyRealNameRegistrationState.UNKNOWN
    }

    /** Removes all Remote ID status listeners and disables electronic ID when leaving a region
     * that supports it for one that doesn't. */
    private fun clearListeners(leavingRegion: AutoflyRemoteIdRegion?, newRegion: AutoflyRemoteIdRegion?) {
        // When no manager is available, nothing is cleared and electronic ID is left as it was.
        uasManager()?.let { uas ->
            uas.clearUASRemoteIDStatusListener()
            uas.clearAllUARegistrationNumberStatusListener()
            uas.clearAllOperatorRegistrationNumberStatusListener()
            uas.clearAllCClassStatusListener()
            uas.clearAllElectronicIDStatusListener()
            uas.clearAllRealNameRegistrationStatusListener()
            // Disable electronic ID when leaving a region that supports it
            if (leavingRegion?.supportsElectronicId == true && newRegion?.supportsElectronicId != true) {
                // The disable request is not awaited: success is ignored, failure is only logged,
                // and the caller carries on before the result arrives.
                uas.setElectronicIDEnabled(false, object : CommonCallbacks.CompletionCallback {
                    override fun onSuccess() {}
                    override fun onFailure(error: IDJIError) {
                        Timber.tag(TAG).w("Disabling electronic ID failed: ${error.description()}")
                    }
                })
            }
        }
    }

    /**
     * Setters resolve to true only when the SDK calls onSuccess. A failure callback, a thrown
     * exception or a missing manager all give false.
     */
    override suspend fun setUaRegistrationNumber(number: String): Boolean =
        awaitCompletion("setUARegistrationNumber") { callback ->
            uasManager()?.setUARegistrationNumber(number, callback)
        }

    /**
     * orEmpty turns a failure, a thrown exception or a missing manager into an empty string.
     */
    override suspend fun getUaRegistrationNumber(): String =
        awaitValue("getUARegistrationNumber") { callback ->
            uasManager()?.getUARegistrationNumber(callback)
        }.orEmpty()

    override suspend fun setOperatorRegistrationNumber(number: String): Boolean =
        awaitCompletion("setOperatorRegistrationNumber") { callback ->
            uasManager()?.setOperatorRegistrationNumber(number, callback)
        }

    override suspend fun getOperatorRegistrationNumber(): String =
        awaitValue("getOperatorRegistrationNumber") { callback ->
            uasManager()?.getOperatorRegistrationNumber(callback)
        }.orEmpty()

    override suspend fun setElectronicIdEnabled(enabled: Boolean): Boolean =
        awaitCompletion("setElectronicIDEnabled") { callback ->
            uasManager()?.setElectronicIDEnabled(enabled, callback)
        }

    override suspend fun setRealNameTag(tag: String): Boolean =
        awaitCompletion("setRealNameTag") { callback ->
            uasManager()?.setRealNameTag(tag, callback)
        }

    override suspend fun getRealNameTag(): String =
        awaitValue("getRealNameTag") { callback ->
            uasManager()?.getRealNameTag(callback)
        }.orEmpty()

    /**
     * Resolves from a single completion callback; the resulting state reaches realNameStateFlow
     * only through realNameListener.
     */
    override suspend fun updateRealNameRegistrationFromUom(): Boolean =
        awaitCompletion("updateRealNameRegistrationStateFromUOM") { callback ->
            uasManager()?.updateRealNameRegistrationStateFromUOM(callback)
        }

    /**
     * Null data yields UNKNOWN and two empty strings. The area name is the enum constant's name,
     * not a localized label.
     */
    private fun publishDetectedArea(areaCodeData: AreaCodeData?) {
        val areaCodeEnum = areaCodeData?.areaCodeEnum
        _detectedRegionFlow.value = areaCodeEnum.toAutoflyRegion()
        _detectedAreaNameFlow.value = areaCodeEnum?.name ?: ""
        _detectedAreaCodeFlow.value = areaCodeData?.areaCode ?: ""
        Timber.tag(TAG).i(
            "Detected area ${areaCodeData?.areaCode} -> ${_detectedRegionFlow.value} -> ${_detectedAreaNameFlow.value}"
        )
    }

    /** Runs [starter] and suspends until its callback completes; [starter] returns null when no
     * manager is available, which resolves to false. */
    private suspend fun awaitCompletion(
        operation: String,
        starter: (CommonCallbacks.CompletionCallback) -> Unit?,
    ): Boolean = suspendCancellableCoroutine { continuation ->
        val callback = object : CommonCallbacks.CompletionCallback {
            override fun onSuccess() {
                if (continuation.isActive) continuation.resume(true)
            }

            override fun onFailure(error: IDJIError) {
                Timber.tag(TAG).w("$operation failed: ${error.description()}")
                if (continuation.isActive) continuation.resume(false)
            }
        }
        // starter returns Unit when the safe-call chain reaches the SDK and null when uasManager()
        // is null. A thrown exception is logged and also mapped to null.
        val started = runCatching { starter(callback) }
            .onFailure { Timber.tag(TAG).w(it, "$operation threw") }
            .getOrNull()
        // Resolves false at once when nothing was started; otherwise the coroutine waits for a
        // callback. The isActive checks mean a callback that already fired, or a cancelled
        // coroutine, is never resumed a second time. No cancellation handler is installed, so
        // cancelling does not stop the SDK call.
        if (started == null && continuation.isActive) continuation.resume(false)
    }

    /** Runs [starter] and suspends until its callback delivers a value; resolves to null on
     * failure or when no manager is available. */
    private suspend fun <T> awaitValue(
        operation: String,
        starter: (CommonCallbacks.CompletionCallbackWithParam<T>) -> Unit?,
    ): T? = suspendCancellableCoroutine { continuation ->
        val callback = object : CommonCallbacks.CompletionCallbackWithParam<T> {
            // Passes the SDK result through unchanged; getter callers apply orEmpty to it.
            override fun onSuccess(result: T) {
                if (continuation.isActive) continuation.resume(result)
            }

            override fun onFailure(error: IDJIError) {
                Timber.tag(TAG).w("$operation failed: ${error.description()}")
                if (continuation.isActive) continuation.resume(null)
            }
        }
        // Mirrors awaitCompletion: a thrown exception or a null manager resolves the coroutine to
        // null immediately.
        val started = runCatching { starter(callback) }
            .onFailure { Timber.tag(TAG).w(it, "$operation threw") }
            .getOrNull()
        if (started == null && continuation.isActive) continuation.resume(null)
    }
}

/**
 * A null area gives UNKNOWN. The explicit branches are checked before the European set, so a code
 * matched here is never reported as EUROPEAN, and any other code outside that set gives UNKNOWN.
 */
fun AreaCode?.toAutoflyRegion(): AutoflyRemoteIdRegion = when (this) {
    null -> AutoflyRemoteIdRegion.UNKNOWN
    AreaCode.UNITED_STATES_OF_AMERICA -> AutoflyRemoteIdRegion.US
    AreaCode.JAPAN -> AutoflyRemoteIdRegion.JAPAN
    AreaCode.FRANCE -> AutoflyRemoteIdRegion.FRANCE
    AreaCode.CHINA -> AutoflyRemoteIdRegion.CHINA
    AreaCode.SINGAPORE -> AutoflyRemoteIdRegion.SINGAPORE
    AreaCode.UNITED_ARAB_EMIRATES -> AutoflyRemoteIdRegion.UNITED_ARAB_EMIRATES
    AreaCode.GEORGIA -> AutoflyRemoteIdRegion.GEORGIA
    else -> if (this in SdkV5RemoteIdRegions.EUROPEAN_AREA_CODES) AutoflyRemoteIdRegion.EUROPEAN else AutoflyRemoteIdRegion.UNKNOWN
}

/**
 * The when covers every region without an else. UNKNOWN maps to null, which makes applyRegion
 * return false.
 */
fun AutoflyRemoteIdRegion.toAreaStrategy(): AreaStrategy? = when (this) {
    AutoflyRemoteIdRegion.US -> AreaStrategy.US_STRATEGY
    AutoflyRemoteIdRegion.JAPAN -> AreaStrategy.JAPAN_STRATEGY
    AutoflyRemoteIdRegion.FRANCE -> AreaStrategy.FRANCE_STRATEGY
    AutoflyRemoteIdRegion.EUROPEAN -> AreaStrategy.EUROPEAN_STRATEGY
    AutoflyRemoteIdRegion.CHINA -> AreaStrategy.CHINA_STRATEGY
    AutoflyRemoteIdRegion.SINGAPORE -> AreaStrategy.SINGAPORE_STRATEGY
    AutoflyRemoteIdRegion.UNITED_ARAB_EMIRATES -> AreaStrategy.UNITED_ARAB_EMIRATES_STRATEGY
    AutoflyRemoteIdRegion.GEORGIA -> AreaStrategy.GEORGIA_STRATEGY
    AutoflyRemoteIdRegion.UNKNOWN -> null
}

/**
 * The branches list every SDK constant without an else, so the when covers the whole enum, and
 * only null maps to UNKNOWN.
 */
fun RemoteIdWorkingState?.toAutofly(): AutoflyRemoteIdWorkingState = when (this) {
    null -> AutoflyRemoteIdWorkingState.UNKNOWN
    RemoteIdWorkingState.IDLE -> AutoflyRemoteIdWorkingState.IDLE
    RemoteIdWorkingState.WORKING -> AutoflyRemoteIdWorkingState.WORKING
    RemoteIdWorkingState.OPERATOR_LOCATION_LOST_ERROR -> AutoflyRemoteIdWorkingState.OPERATOR_LOCATION_LOST_ERROR
    RemoteIdWorkingState.FIRMWARE_ERROR -> AutoflyRemoteIdWorkingState.FIRMWARE_ERROR
    RemoteIdWorkingState.NO_BROADCAST -> AutoflyRemoteIdWorkingState.NO_BROADCAST
    RemoteIdWorkingState.NOT_SUPPORTED -> AutoflyRemoteIdWorkingState.NOT_SUPPORTED
    RemoteIdWorkingState.UNKNOWN_ERROR -> AutoflyRemoteIdWorkingState.UNKNOWN_ERROR
}

/**
 * Only C0 to C3 are mapped; any other status, or null, gives UNKNOWN.
 */
fun CClassStatus?.toAutofly(): AutoflyCClass = when (this) {
    CClassStatus.CCLASS_C0 -> AutoflyCClass.C0
    CClassStatus.CCLASS_C1 -> AutoflyCClass.C1
    CClassStatus.CCLASS_C2 -> AutoflyCClass.C2
    CClassStatus.CCLASS_C3 -> AutoflyCClass.C3
    else -> AutoflyCClass.UNKNOWN
}

/**
 * Each SDK state maps to the app constant of the same meaning, even where the names are spelled
 * differently; any unlisted state, or null, gives UNKNOWN.
 */
fun RealNameRegistrationState?.toAutofly(): AutoflyRealNameRegistrationState = when (this) {
    RealNameRegistrationState.NOT_AUTH -> AutoflyRealNameRegistrationState.NOT_AUTH
    RealNameRegistrationState.VAILD_AUTH -> AutoflyRealNameRegistrationState.VALID_AUTH
    RealNameRegistrationState.CANCELLED -> AutoflyRealNameRegistrationState.CANCELLED
    RealNameRegistrationState.NETWORK_ERROR -> AutoflyRealNameRegistrationState.NETWORK_ERROR
    RealNameRegistrationState.VERIFIED_AND_CANCLLED -> AutoflyRealNameRegistrationState.VERIFIED_AND_CANCELLED
    RealNameRegistrationState.TMP_VALID_AUTH -> AutoflyRealNameRegistrationState.TMP_VALID_AUTH
    RealNameRegistrationState.UNSUPPORTED -> AutoflyRealNameRegistrationState.UNSUPPORTED
    RealNameRegistrationState.NOT_ACTIVE_YET -> AutoflyRealNameRegistrationState.NOT_ACTIVE_YET
    RealNameRegistrationState.DONT_NEED_CHECK_REALNAME -> AutoflyRealNameRegistrationState.DONT_NEED_CHECK_REALNAME
    RealNameRegistrationState.UNLOCKED -> AutoflyRealNameRegistrationState.UNLOCKED
    RealNameRegistrationState.DONT_IN_CHINA_MAINLAND -> AutoflyRealNameRegistrationState.DONT_IN_CHINA_MAINLAND
    else -> AutoflyRealNameRegistrationState.UNKNOWN
}
