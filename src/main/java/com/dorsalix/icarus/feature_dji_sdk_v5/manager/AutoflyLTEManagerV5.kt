/*
 * Connects the DJI SDK v5 LTE manager to the app's LTE connection state, which is inherited from
 * AutoflyLTEManager along with the coroutine scope. onCreate watches the product connection flow:
 * it registers the SDK listeners when a product connects and removes them when it disconnects. The
 * link and dongle listeners, together with a Wi-Fi signal collection, copy their values into the
 * state. Public commands are fire-and-forget launches of private suspend wrappers. Each wrapper
 * turns an SDK callback into a Boolean or nullable result, but the launches discard that result.
 */
package com.dorsalix.icarus.feature_dji_sdk_v5.manager

import com.dorsalix.icarus.core_common.SensorsRepository
import com.dorsalix.icarus.core_common.cancelCoroutine
import com.dorsalix.icarus.core_models.local.DroneRcConnectionType
import com.dorsalix.icarus.core_models.local.LTEConnectionState
import com.dorsalix.icarus.core_sdk_architecture.AutoflyDJIManager
import com.dorsalix.icarus.core_sdk_architecture.AutoflyLTEManager
import com.dorsalix.icarus.feature_dji_sdk_v5.extensions.toInt
import com.dorsalix.icarus.feature_dji_sdk_v5.extensions.toV5OsuType

import dji.sdk.keyvalue.value.airlink.WlmDongleInfo
import dji.v5.common.callback.CommonCallbacks
import dji.v5.common.error.IDJIError
import dji.v5.manager.aircraft.lte.LTEAuthenticationInfo
import dji.v5.manager.aircraft.lte.LTEAuthenticationInfoListener
import dji.v5.manager.aircraft.lte.LTEDongleInfoListener
import dji.v5.manager.aircraft.lte.LTELinkInfo
import dji.v5.manager.aircraft.lte.LTELinkInfoListener
import dji.v5.manager.aircraft.lte.LTELinkType
import dji.v5.manager.aircraft.lte.LTEManager
import dji.v5.manager.aircraft.lte.LTEPrivatizationServerInfo
import dji.v5.manager.interfaces.ILTEManager

import kotlin.coroutines.resume

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * AutoflyLTEManagerV5 is a class that implements [AutoflyLTEManager] and manages the lte
 * of the drone with the application via the DJI SDK API.
 *
 * @param djiManager The manager for the DJI operations.
 */
class AutoflyLTEManagerV5 constructor(
    private val djiManager: AutoflyDJIManager,
    private val sensorsRepository: SensorsRepository
) : AutoflyLTEManager() {

    /**
     * The getter runs on every access, so each call fetches the instance anew. The nullable type
     * sends every SDK call through ?., and the wrappers' run branches answer false or null when it
     * is null.
     */
    private val lteManager: ILTEManager? get() = LTEManager.getInstance()

    /**
     * Hold the latest values pushed by the authentication and link listeners.
     */
    private var lteAuthenticationInfo: LTEAuthenticationInfo? = null
    private var lteLinkInfo: LTELinkInfo? = null

    /**
     * Handle to the Wi-Fi signal collection, set in initLTEListeners and cancelled and cleared in
     * removeLTEListeners.
     */
    private var wifiSignalJob: Job? = null

    /**
     * The aircraft list drives the dongle fields of state, while the remote controller list is
     * only stored.
     */
    private var acWlmDongleInfo: List<WlmDongleInfo> = emptyList()
    private var rcWlmDongleInfo: List<WlmDongleInfo> = emptyList()

    /*
    -----------------------
    LTEConnectionManager API's
    -----------------------
     */

    private val lteAuthenticationInfoListener = LTEAuthenticationInfoListener { LTEAuthenticationInfo ->
        lteAuthenticationInfo = LTEAuthenticationInfo
    }

    /**
     * A null link type maps to DroneRcConnectionType.OSU. lteSignal becomes null when either the
     * quality level or its lteLinkQualityLevel is null.
     */
    private val lteLinkInfoListener = LTELinkInfoListener { LTELinkInfo ->
        lteLinkInfo = LTELinkInfo
        state = state.copy(
            connectionType = LTELinkInfo.lteLinkType?.toV5OsuType() ?: DroneRcConnectionType.OSU,
            lteSignal = LTELinkInfo.linkQualityLevel?.lteLinkQualityLevel?.toInt()
        )
    }

    private val lteDongleInfoListener = object : LTEDongleInfoListener {

        override fun onLTEAircraftDongleInfoUpdate(
            aircraftDongleInfos: List<WlmDongleInfo>
        ) {

            acWlmDongleInfo = aircraftDongleInfos

            // Both flags are derived from the whole list on each update. Two dongles with only one
            // SIM give available true and SIM true, and an empty list gives false for both,
            // because any on an empty list is false.
            state = state.copy(
                dongleAvailable = acWlmDongleInfo.isNotEmpty(),
                dongleSimInserted = acWlmDongleInfo.any {
                    it.isSimCardInserted
                }
            )
        }

        // Only stored; this update does not change state.
        override fun onLTERemoteControllerDongleInfoUpdate(
            remoteControllerDongleInfos: List<WlmDongleInfo>
        ) {

            rcWlmDongleInfo = remoteControllerDongleInfos
        }
    }

    /*
    -----------------------
    LTE Connection RX
    -----------------------
     */

    override fun onCreate() {

        // Each true emission registers the listeners and each false one removes them. The empty
        // catch swallows upstream errors, but collection stops after one, so later connection
        // changes are no longer followed.
        djiManager.isProductConnectedFlow.onEach { isConnected ->
            if (isConnected) {
                initLTEListeners()
            } else {
                removeLTEListeners()
            }
        }.catch {

        }.launchIn(defaultCoroutineScope)
    }

    override fun onDestroy() {

        // Listener removal is launched before the scopes are cancelled and is not cancelled with them.
        defaultCoroutineScope.launch(NonCancellable) {
            removeLTEListeners()
        }
        cancelScopes()
    }

    /**
     * The Boolean result is discarded, and the empty exception handler swallows any failure, so
     * callers get no outcome. initLTEListeners also calls this after registering.
     */
    override fun updateLteInfo() {
        defaultCoroutineScope.launch(CoroutineExceptionHandler { _, _ -> }) {
            updateLTEAuthenticationInfo()
        }
    }

    /**
     * Launches authentication with the given area code, phone number and verification code; the
     * result is dropped the same way as in updateLteInfo.
     */
    override fun connect(areaCode: String, phoneNumber: String, verificationCode: String) {
        defaultCoroutineScope.launch(CoroutineExceptionHandler { _, _ -> }) {
            startLTEAuthentication(areaCode, phoneNumber, verificationCode)
        }
    }

    /**
     * Requests a verification code for the phone number; success or failure is not reported back.
     */
    override fun getVerificationCode(areaCode: String, phoneNumber: String) {
        defaultCoroutineScope.launch(CoroutineExceptionHandler { _, _ -> }) {
            getLTEAuthenticationVerificationCode(areaCode, phoneNumber)
        }
    }

    /**
     * The app-level type is converted with toV5OsuType before being sent to the SDK.
     */
    override fun setConnectionType(type: DroneRcConnectionType) {
        defaultCoroutineScope.launch(CoroutineExceptionHandler { _, _ -> }) {
            setLTEEnhancedTransmissionType(type.toV5OsuType())
        }
    }

    /*
    -----------------------
    LTE SDK calls
    -----------------------
     */

    private suspend fun updateLTEAuthenticationInfo(): Boolean = suspendCancellableCoroutine { continuation ->
        lteManager?.updateLTEAuthenticationInfo(object : CommonCallbacks.CompletionCallback {
            override fun onSuccess() {
                // The isActive check skips resuming a continuation that was cancelled or already
                // resumed, since a second resume would throw if the SDK called back twice.
                if (continuation.isActive) continuation.resume(true)
            }

            override fun onFailure(error: IDJIError) {
                if (continuation.isActive) continuation.resume(false)
            }
        }) ?: run {
            // Runs when lteManager is null, so the caller gets false at once instead of staying
            // suspended with no callback coming.
            if (continuation.isActive) continuation.resume(false)
        }
    }

    @Suppress("SameParameterValue")
    private suspend fun getLTEAuthenticationVerificationCode(phoneAreaCode: String, phoneNumber: String): Boolean =
        suspendCancellableCoroutine { continuation ->
            lteManager?.getLTEAuthenticationVerificationCode(phoneAreaCode, phoneNumber, object : CommonCallbacks.CompletionCallback {
                // Same mapping as updateLTEAuthenticationInfo: true on SDK success, false on
                // failure or missing manager.
                override fun onSuccess() {
                    if (continuation.isActive) continuation.resume(true)
                }

                override fun onFailure(error: IDJIError) {
                    if (continuation.isActive) continuation.resume(false)
                }
            }) ?: run {
                if (continuation.isActive) continuation.resume(false)
            }
        }

    private suspend fun startLTEAuthentication(phoneAreaCode: String, phoneNumber: String, verificationCode: String): Boolean =
        suspendCancellableCoroutine { continuation ->
            lteManager?.startLTEAuthentication(phoneAreaCode, phoneNumber, verificationCode, object : CommonCallbacks.CompletionCallback {
                // True only when the SDK reports success; failure and missing manager both give
                // false.
                override fun onSuccess() {
                    if (continuation.isActive) continuation.resume(true)
                }

                override fun onFailure(error: IDJIError) {
                    if (continuation.isActive) continuation.resume(false)
                }
            }) ?: run {
                if (continuation.isActive) continuation.resume(false)
            }
        }

    /**
     * Resumes true only on success of the SDK call, and false otherwise.
     */
    private suspend fun setLTEEnhancedTransmissionType(lteLinkType: LTELinkType): Boolean = suspendCancellableCoroutine { continuation ->
        lteManager?.setLTEEnhancedTransmissionType(lteLinkType, object : CommonCallbacks.CompletionCallback {
            override fun onSuccess() {
                if (continuation.isActive) continuation.resume(true)
            }

            override fun onFailure(error: IDJIError) {
                if (continuation.isActive) continuation.resume(false)
            }
        }) ?: run {
            if (continuation.isActive) continuation.resume(false)
        }
    }

    /**
     * Returns the type reported by the SDK. Failure and a missing manager both yield null, so a
     * caller cannot tell them apart.
     */
    private suspend fun getLTEEnhancedTransmissionType(): LTELinkType? = suspendCancellableCoroutine { continuation ->
        lteManager?.getLTEEnhancedTransmissionType(object : CommonCallbacks.CompletionCallbackWithParam<LTELinkType> {
            override fun onSuccess(lteLinkType: LTELinkType) {
                if (continuation.isActive) continuation.resume(lteLinkType)
            }

            override fun onFailure(error: IDJIError) {
                if (continuation.isActive) continuation.resume(null)
            }
        }) ?: run {
            if (continuation.isActive) continuation.resume(null)
        }
    }

    /**
     * Sends aircraft privatization server info and resolves to true only on SDK success.
     */
    private suspend fun setLTEAcPrivatizationServerMsg(serverInfo: LTEPrivatizationServerInfo): Boolean = suspendCancellableCoroutine { continuation ->

        lteManager?.setLTEAircraftPrivatizationServerInfo(serverInfo, object : CommonCallbacks.CompletionCallback {
            override fun onSuccess() {
                if (continuation.isActive) continuation.resume(true)
            }

            override fun onFailure(error: IDJIError) {
                if (continuation.isActive) continuation.resume(false)
            }
        }) ?: run {
            if (continuation.isActive) continuation.resume(false)
        }
    }

    /**
     * Remote controller counterpart of setLTEAcPrivatizationServerMsg, with the same true/false
     * mapping.
     */
    @Suppress("SameParameterValue")
    private suspend fun setLTERcPrivatizationServerMsg(serverInfo: LTEPrivatizationServerInfo): Boolean = suspendCancellableCoroutine { continuation ->
        lteManager?.setLTERemoteControllerPrivatizationServerInfo(serverInfo, object : CommonCallbacks.CompletionCallback {
            override fun onSuccess() {
                if (continuation.isActive) continuation.resume(true)
            }

            override fun onFailure(error: IDJIError) {
                if (continuation.isActive) continuation.resume(false)
            }
        }) ?: run {
            if (continuation.isActive) continuation.resume(false)
        }
    }

    /*
   -----------------------
   Clears LTE privatization server settings
   -----------------------
    */

    @Suppress("UNUSED")
    private suspend fun clearLTEAcPrivatizationServerMsg(): Boolean = suspendCancellableCoroutine { continuation ->
        lteManager?.clearLTEAircraftPrivatizationServer(object : CommonCallbacks.CompletionCallback {
            // Clears the aircraft privatization server; false covers both failure and a missing
            // manager.
            override fun onSuccess() {
                if (continuation.isActive) continuation.resume(true)
            }

            override fun onFailure(error: IDJIError) {
                if (continuation.isActive) continuation.resume(false)
            }
        }) ?: run {
            if (continuation.isActive) continuation.resume(false)
        }
    }

    /**
     * Remote controller counterpart of clearLTEAcPrivatizationServerMsg.
     */
    @Suppress("UNUSED")
    private suspend fun clearLTERcPrivatizationServerMsg(): Boolean = suspendCancellableCoroutine { continuation ->
        lteManager?.clearLTERemoteControllerPrivatizationServer(object : CommonCallbacks.CompletionCallback {
            override fun onSuccess() {
                if (continuation.isActive) continuation.resume(true)
            }

            override fun onFailure(error: IDJIError) {
                if (continuation.isActive) continuation.resume(false)
            }
        }) ?: run {
            if (continuation.isActive) continuation.resume(false)
        }
    }

    /*
    -----------------------
    Adds and removes lte connection listeners
    -----------------------
     */

    private suspend fun initLTEListeners() = supervisorScope {
        // Children of supervisorScope use their own handler, so the empty handler swallows a
        // failure here without cancelling the collection in onCreate. join makes the suspend
        // function return only after registration has run.
        launch(CoroutineExceptionHandler { _, _ -> }) {

            // The listeners are registered before updateLteInfo is called at the end, so they are
            // in place when the refresh request is issued.
            lteManager?.addLTEDongleInfoListener(lteDongleInfoListener)
            lteManager?.addLTEAuthenticationInfoListener(lteAuthenticationInfoListener)
            lteManager?.addLTELinkInfoListener(lteLinkInfoListener)

            // Launched in defaultCoroutineScope rather than this child, so it outlives the launch
            // and join does not wait for it. A level of 3 is stored as 4, and null stays null.
            wifiSignalJob = sensorsRepository.wifiSignalStrengthFlow.onEach { level ->
                state = state.copy(
                    // Shift the reported signal level up by one.
                    rcWifiSignal = level?.plus(1)
                )
            }.catch {

            }.launchIn(defaultCoroutineScope)

            // This starts its own launch and is not awaited here.
            updateLteInfo()
        }.join()
    }

    private suspend fun removeLTEListeners() = supervisorScope {
        launch(CoroutineExceptionHandler { _, _ -> }) {

            // The same listener instances that were added are removed, so the SDK can match them.
            lteManager?.removeLTEDongleInfoListener(lteDongleInfoListener)
            lteManager?.removeLTEAuthenticationInfoListener(lteAuthenticationInfoListener)
            lteManager?.removeLTELinkInfoListener(lteLinkInfoListener)

            wifiSignalJob.cancelCoroutine()
            wifiSignalJob = null

            // State is replaced with a freshly constructed LTEConnectionState, so no link, dongle
            // or Wi-Fi values from the previous connection remain after removal.
            state = LTEConnectionState()
        }.join()
    }
}
