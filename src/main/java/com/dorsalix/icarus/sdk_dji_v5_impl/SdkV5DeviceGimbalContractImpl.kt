/*
 * Mirrors the gimbal state of the connected aircraft into state flows: gimbal mode, attitude, yaw
 * relative to the aircraft, whether yaw adjustment is supported, and a combined 0–360 heading. A
 * connection event starts a collector on the camera contract's current-camera flow. On each camera
 * emission, stopListeners removes the previous key listeners, and initListeners registers new ones
 * if the device is still connected. This is needed because every gimbal key is bound to the camera
 * index read when the key is created. The created keys are kept in fields so stopListeners can
 * cancel them with the same holder and reset every flow.
 */
package com.dorsalix.icarus.sdk_dji_v5_impl

import com.dorsalix.icarus.core_common_essentials.CoroutineManager
import com.dorsalix.icarus.core_common_essentials.to360Format
import com.dorsalix.icarus.core_models.local.AutoflyAttitude
import com.dorsalix.icarus.core_models.local.AutoflyGimbalMode
import com.dorsalix.icarus.core_sdk_contracts.SdkDeviceCameraContract
import com.dorsalix.icarus.core_sdk_contracts.SdkDeviceConnectionContract
import com.dorsalix.icarus.core_sdk_contracts.SdkDeviceGimbalContract
import com.dorsalix.icarus.sdk_dji_v5_impl.util.toAutoflyAttitude
import com.dorsalix.icarus.sdk_dji_v5_impl.util.toAutoflyGimbalMode

import dji.sdk.keyvalue.key.DJIKey
import dji.sdk.keyvalue.key.FlightControllerKey
import dji.sdk.keyvalue.key.GimbalKey
import dji.sdk.keyvalue.value.common.Attitude
import dji.sdk.keyvalue.value.common.ComponentIndexType
import dji.sdk.keyvalue.value.gimbal.GimbalMode
import dji.v5.et.create
import dji.v5.et.listen
import dji.v5.manager.KeyManager

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update

internal class SdkV5DeviceGimbalContractImpl(
    private val connectionContract: SdkDeviceConnectionContract,
    private val cameraContract: SdkDeviceCameraContract
) : CoroutineManager(), SdkDeviceGimbalContract {

    /**
     * Maps the camera contract's current camera number to an SDK component index by ordinal. A
     * null number, or one past the last entry such as 99, falls back to LEFT_OR_MAIN. The value is
     * read again each time a key is created, so it reflects the camera at registration time.
     */
    private val cameraIndex: ComponentIndexType
        get() {
            val ordinal = cameraContract.currentCamera
            return if (ordinal != null) {
                ComponentIndexType.entries.getOrNull(ordinal) ?: ComponentIndexType.LEFT_OR_MAIN
            } else ComponentIndexType.LEFT_OR_MAIN
        }


    /*** ANCHOR    -->     Device Registration as Listener */

    private var cameraFlowJob: Job? = null

    override fun onDeviceConnectionChange(isConnected: Boolean) {
        if (isConnected) {
            // Initialize Gimbal Flows when the camera gets changed
            cameraFlowJob?.cancel()
            // The previous job is cancelled first so repeated connect events keep a single
            // collector. The connection flag is checked again inside the collector because a
            // camera emission can arrive after the link dropped. Upstream errors are swallowed by
            // catch, which ends the collection without an exception.
            cameraFlowJob = cameraContract.currentCameraFlow
                .onEach {
                    if (connectionContract.isConnected) initListeners()
                    else stopListeners()
                }
                .catch { }
                .launchIn(defaultCoroutineScope)
        } else stopListeners()
    }

    /*** ANCHOR    -->     Flow Definitions */

    private val _modeFlow = MutableStateFlow<AutoflyGimbalMode?>(null)
    /**
     * Each key field holds the key last passed to listen, or null when nothing is registered.
     * stopListeners needs these fields to cancel the registrations.
     */
    private var modeKey: DJIKey<GimbalMode>? = null
    override val modeFlow = _modeFlow.asStateFlow()

    override val mode: AutoflyGimbalMode? get() = super.mode

    private val _attitudeFlow = MutableStateFlow<AutoflyAttitude?>(null)
    private var attitudeKey: DJIKey<Attitude>? = null
    override val attitudeFlow = _attitudeFlow.asStateFlow()

    override val attitude: AutoflyAttitude? get() = super.attitude

    private val _heading360Flow = MutableStateFlow<Double?>(null)
    private var headingKey: DJIKey<Double>? = null
    private var deviceHeading360: Double? = null
    override val heading360Flow = _heading360Flow.asStateFlow()

    override val heading360: Double? get() = super.heading360

    private val _headingRelativeToAircraftFlow = MutableStateFlow<Double?>(null)
    private var relativeHeadingKey: DJIKey<Double>? = null
    override val headingRelativeToAircraftFlow = _headingRelativeToAircraftFlow.asStateFlow()

    override val headingRelativeToAircraft: Double? get() = super.headingRelativeToAircraft

    private val _yawAdjustSupportedFlow = MutableStateFlow(false)
    private var yawAdjustSupportedKey: DJIKey<Boolean>? = null
    override val yawAdjustSupportedFlow = _yawAdjustSupportedFlow.asStateFlow()

    /*** ANCHOR    -->     Lifecycle */

    private fun initListeners() {
        // Cancelling first prevents a second registration on the same key with this holder. It
        // also clears the values from the previous camera before the new camera's values arrive.
        stopListeners()

        GimbalKey.KeyGimbalMode.create(cameraIndex).also { modeKey = it }.listen(this) { gimbalMode ->
            _modeFlow.update { gimbalMode?.toAutoflyGimbalMode() }
        }

        GimbalKey.KeyGimbalAttitude.create(cameraIndex).also { attitudeKey = it }.listen(this) { gimbalAttitude ->
            _attitudeFlow.update { gimbalAttitude.toAutoflyAttitude() }
        }

        // The compass heading is an aircraft key with no camera index. It is stored so the yaw
        // listener below can recompute the heading. The published heading is compass plus relative
        // yaw, with a missing yaw counted as 0.0; for example, 350 plus 20 gives 370, which is
        // then passed through to360Format.
        FlightControllerKey.KeyCompassHeading.create().also { headingKey = it }.listen(this) { compassHeading ->
            deviceHeading360 = compassHeading?.to360Format()
            _heading360Flow.update {
                deviceHeading360?.let { heading -> (heading + (headingRelativeToAircraft ?: 0.0)).to360Format() }
            }
        }

        GimbalKey.KeyYawRelativeToAircraftHeading.create(cameraIndex).also { relativeHeadingKey = it }.listen(this) { relativeHeading ->
            _headingRelativeToAircraftFlow.update { relativeHeading }
            // Recomputes the combined heading from the new relative yaw and the last stored
            // compass heading, so the flow reflects both whichever one changes. It stays null
            // until a compass heading has arrived.
            _heading360Flow.update {
                deviceHeading360?.let { heading -> (heading + (relativeHeading ?: 0.0)).to360Format() }
            }
        }

        GimbalKey.KeyYawAdjustSupported.create(cameraIndex).also { yawAdjustSupportedKey = it }.listen(this) { supported ->
            _yawAdjustSupportedFlow.update { (supported == true) }
        }

    }

    /**
     * Cancels each key with the same holder, this, that listen used, then drops the keys. It
     * resets every flow to null or false, so collectors see no stale values while disconnected or
     * between cameras.
     */
    private fun stopListeners() {
        modeKey?.let { KeyManager.getInstance().cancelListen(it, this) }
        attitudeKey?.let { KeyManager.getInstance().cancelListen(it, this) }
        headingKey?.let { KeyManager.getInstance().cancelListen(it, this) }
        relativeHeadingKey?.let { KeyManager.getInstance().cancelListen(it, this) }
        yawAdjustSupportedKey?.let { KeyManager.getInstance().cancelListen(it, this) }

        modeKey = null
        attitudeKey = null
        headingKey = null
        relativeHeadingKey = null
        yawAdjustSupportedKey = null

        deviceHeading360 = null

        _modeFlow.value = null
        _attitudeFlow.value = null
        _heading360Flow.value = null
        _headingRelativeToAircraftFlow.value = null
        _yawAdjustSupportedFlow.value = false
    }


}
