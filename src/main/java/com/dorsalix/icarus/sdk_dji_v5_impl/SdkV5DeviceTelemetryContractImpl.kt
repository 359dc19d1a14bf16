/*
 * Publishes the aircraft's telemetry as state flows: position, attitude, velocity, heading, flight
 * mode, home and landing state, GPS and link quality, wind, lights, limits, health, simulator,
 * AirSense and RTK positioning. On connection, initListeners registers one key listener per value
 * plus device status, health and RTK manager listeners; each callback converts its SDK value and
 * writes a flow. On disconnection, stopListeners unregisters them all and resets every flow to its
 * declared initial value. Some values combine several sources through cached fields: ASL altitudes
 * come from location and RTK take-off altitude via a sampled trigger, AirSense level from two
 * keys, and RTK connection state from system, station and network callbacks.
 */
package com.dorsalix.icarus.sdk_dji_v5_impl

import com.dorsalix.icarus.core_common_essentials.CoroutineManager
import com.dorsalix.icarus.core_common_essentials.isLocationCorrect
import com.dorsalix.icarus.core_common_essentials.to360Format
import com.dorsalix.icarus.core_models.local.AirSenseLevel
import com.dorsalix.icarus.core_models.local.AircraftLimitData
import com.dorsalix.icarus.core_models.local.AutoflyAttitude
import com.dorsalix.icarus.core_models.local.AutoflyDeviceHealthMessage
import com.dorsalix.icarus.core_models.local.AutoflyDeviceStatus
import com.dorsalix.icarus.core_models.local.AutoflyFailsafeAction
import com.dorsalix.icarus.core_models.local.AutoflyFlightMode
import com.dorsalix.icarus.core_models.local.AutoflyLandingProtectionState
import com.dorsalix.icarus.core_models.local.AutoflyLedState
import com.dorsalix.icarus.core_models.local.AutoflyLocationCoordinate2D
import com.dorsalix.icarus.core_models.local.AutoflyLocationCoordinate3D
import com.dorsalix.icarus.core_models.local.AutoflyVelocity3D
import com.dorsalix.icarus.core_models.local.AutoflyWindInfo
import com.dorsalix.icarus.core_models.local.RtkConnectionState
import com.dorsalix.icarus.core_models.local.RtkPositioningSolution
import com.dorsalix.icarus.core_sdk_contracts.SdkDeviceTelemetryContract
import com.dorsalix.icarus.sdk_dji_v5_impl.rules.V5RtkRules
import com.dorsalix.icarus.sdk_dji_v5_impl.util.isForcedLanding
import com.dorsalix.icarus.sdk_dji_v5_impl.util.to100Range
import com.dorsalix.icarus.sdk_dji_v5_impl.util.toAutoflyAttitude
import com.dorsalix.icarus.sdk_dji_v5_impl.util.toAutoflyFormat
import com.dorsalix.icarus.sdk_dji_v5_impl.util.toAutoflyHealthMessage
import com.dorsalix.icarus.sdk_dji_v5_impl.util.toAutoflyLocation
import com.dorsalix.icarus.sdk_dji_v5_impl.util.toAutoflyLocation3D
import com.dorsalix.icarus.sdk_dji_v5_impl.util.toAutoflyStatus
import com.dorsalix.icarus.sdk_dji_v5_impl.util.toAutoflyVelocity

import dji.sdk.keyvalue.key.AirLinkKey
import dji.sdk.keyvalue.key.DJIKey
import dji.sdk.keyvalue.key.FlightAssistantKey
import dji.sdk.keyvalue.key.FlightControllerKey
import dji.sdk.keyvalue.key.RtkMobileStationKey
import dji.sdk.keyvalue.value.common.Attitude
import dji.sdk.keyvalue.value.common.LocationCoordinate2D
import dji.sdk.keyvalue.value.common.LocationCoordinate3D
import dji.sdk.keyvalue.value.common.Velocity3D
import dji.sdk.keyvalue.value.flightassistant.AuxiliaryLightMode
import dji.sdk.keyvalue.value.flightassistant.LandingProtectionState
import dji.sdk.keyvalue.value.flightcontroller.AirSenseSystemInformation
import dji.sdk.keyvalue.value.flightcontroller.FCAutoRTHReason
import dji.sdk.keyvalue.value.flightcontroller.FailsafeAction
import dji.sdk.keyvalue.value.flightcontroller.FlightMode
import dji.sdk.keyvalue.value.flightcontroller.GPSSignalLevel
import dji.sdk.keyvalue.value.flightcontroller.GoHomeState
import dji.sdk.keyvalue.value.flightcontroller.LEDsSettings
import dji.sdk.keyvalue.value.flightcontroller.WindDirection
import dji.sdk.keyvalue.value.rtkbasestation.RTKReferenceStationSource
import dji.sdk.keyvalue.value.rtkbasestation.RTKServiceState
import dji.sdk.keyvalue.value.rtkbasestation.RTKStationConnetState
import dji.sdk.keyvalue.value.rtkmobilestation.RTKTakeoffAltitudeInfo
import dji.v5.common.error.IDJIError
import dji.v5.common.utils.GpsUtils
import dji.v5.et.create
import dji.v5.et.listen
import dji.v5.manager.KeyManager
import dji.v5.manager.aircraft.rtk.RTKCenter
import dji.v5.manager.aircraft.rtk.RTKLocationInfo
import dji.v5.manager.aircraft.rtk.RTKLocationInfoListener
import dji.v5.manager.aircraft.rtk.RTKSystemState
import dji.v5.manager.aircraft.rtk.RTKSystemStateListener
import dji.v5.manager.aircraft.rtk.network.INetworkServiceInfoListener
import dji.v5.manager.aircraft.rtk.station.RTKStationConnectStatusListener
import dji.v5.manager.diagnostic.DJIDeviceHealthInfoChangeListener
import dji.v5.manager.diagnostic.DJIDeviceStatusChangeListener
import dji.v5.manager.diagnostic.DeviceHealthManager
import dji.v5.manager.diagnostic.DeviceStatusManager
import dji.v5.manager.interfaces.IRTKCenter

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.sample
import kotlinx.coroutines.flow.update


/**
 * Published as the landing confirmation height when the touch-down key reports null or
 * Int.MIN_VALUE, in place of the value scaled by 0.1.
 */
private const val DEFAULT_LANDING_CONFIRMATION_HEIGHT = 0.3f

class SdkV5DeviceTelemetryContractImpl : CoroutineManager(),
    SdkDeviceTelemetryContract {

    /**
     * Every key field holds the key registered in initListeners, or null. stopListeners cancels
     * each non-null key with this instance as the holder and then clears the field.
     */
    private var locationKey: DJIKey<LocationCoordinate3D>? = null
    private var homeKey: DJIKey<LocationCoordinate2D>? = null
    private var attitudeKey: DJIKey<Attitude>? = null
    private var velocityKey: DJIKey<Velocity3D>? = null
    private var headingKey: DJIKey<Double>? = null
    private var flightModeKey: DJIKey<FlightMode>? = null
    private var flightModeStringKey: DJIKey<String>? = null
    private var isFlyingKey: DJIKey<Boolean>? = null
    private var gpsQualityKey: DJIKey<GPSSignalLevel>? = null
    private var airlinkSignalKey: DJIKey<Int>? = null
    private var airlinkKeySignalKey: DJIKey<Int>? = null
    private var windDirectionKey: DJIKey<WindDirection>? = null
    private var windSpeedKey: DJIKey<Int>? = null
    private var goHomeStatusKey: DJIKey<GoHomeState>? = null
    private var isInLandingModeKey: DJIKey<Boolean>? = null
    private var landingConfirmationNeededKey: DJIKey<Boolean>? = null
    private var touchDownConfirmHeightKey: DJIKey<Int>? = null
    private var autoRthReasonKey: DJIKey<FCAutoRTHReason>? = null
    private var landingProtectionStateKey: DJIKey<LandingProtectionState>? = null
    private var gpsSatelliteKey: DJIKey<Int>? = null
    private var gpsFixTypeKey: DJIKey<Int>? = null
    private var compassCalibrationKey: DJIKey<Boolean>? = null
    private var rtkTakeOffAltitudeInfoKey: DJIKey<RTKTakeoffAltitudeInfo>? = null
    /**
     * Set from the RTK take-off altitude key and added to the aircraft's location altitude in
     * updateASLAltitude; it is null until the key reports.
     */
    var rtkTakeOffAltitudeWGS84: Double? = null
    private var ledSettingKey: DJIKey<LEDsSettings>? = null
    private var auxTopKey: DJIKey<AuxiliaryLightMode>? = null
    private var auxBottomKey: DJIKey<AuxiliaryLightMode>? = null
    private var failSafeKey: DJIKey<FailsafeAction>? = null
    private var distanceLimitKey: DJIKey<Int>? = null
    private var distanceLimitEnabledKey: DJIKey<Boolean>? = null
    private var heightLimitKey: DJIKey<Int>? = null
    private var simulatorKey: DJIKey<Boolean>? = null
    private var airSenseConnectionKey: DJIKey<Boolean>? = null
    private var airSenseKey: DJIKey<AirSenseSystemInformation>? = null
    /**
     * Cached AirSense inputs: the last system information and the connection flag. updateAirSense
     * reads both because the published level depends on both keys.
     */
    private var airSenseInfo: AirSenseSystemInformation? = null
    private var isAirSenseConnected = false
    private var deviceStatusChangeListener: DJIDeviceStatusChangeListener? = null
    private var deviceHealthInfoChangeListener: DJIDeviceHealthInfoChangeListener? = null
    private var rtkLocationInfoListener: RTKLocationInfoListener? = null
    private var rtkSystemStateListener: RTKSystemStateListener? = null
    private var networkServiceInfoListener: INetworkServiceInfoListener? = null
    private var rtkKeepStatusKey: DJIKey<Boolean>? = null
    private var connectStatusListener: RTKStationConnectStatusListener? = null
    /**
     * RTK state cached from separate callbacks: station connection, network service state,
     * reference source, and module enabled and healthy. updateRtkConnectionState reads them
     * together, and stopListeners resets them to these same initial values.
     */
    private var baseStationConnectStatus: RTKStationConnetState =
        RTKStationConnetState.UNKNOWN
    private var rtkServiceState: RTKServiceState = RTKServiceState.UNKNOWN
    private var rtkReferenceStationSource: RTKReferenceStationSource =
        RTKReferenceStationSource.NONE
    private var rtkModuleEnabled = false
    private var rtkModuleHealthy = false
    /**
     * Wall-clock time of the last FIXED_POINT solution, used to compute the seconds since fix. It
     * is null until a fixed solution is seen and again after resetRtkSolution.
     */
    private var rtkLastFixAtMs: Long? = null

    /**
     * Unit trigger for recomputing ASL altitudes. tryEmit never suspends inside SDK callbacks.
     * With one buffered slot, extra signals that find it full are dropped, which loses nothing
     * because the recompute reads the current values.
     */
    private val _updateASLAltitudeFlow = MutableSharedFlow<Unit>(extraBufferCapacity = 1)

    // --- Position & navigation ---

    private val _location3DFlow = MutableStateFlow<AutoflyLocationCoordinate3D?>(null)
    override val location3DFlow: StateFlow<AutoflyLocationCoordinate3D?> =
        _location3DFlow.asStateFlow()

    private val _altitudeWGS84Flow = MutableStateFlow<Double?>(null)
    override val altitudeWGS84Flow: StateFlow<Double?> = _altitudeWGS84Flow.asStateFlow()

    private val _altitudeEGM96Flow = MutableStateFlow<Double?>(null)
    override val altitudeEGM96Flow: StateFlow<Double?> = _altitudeEGM96Flow.asStateFlow()

    private val _rtkLocation3DFlow = MutableStateFlow<AutoflyLocationCoordinate3D?>(null)
    override val rtkLocation3DFlow: StateFlow<AutoflyLocationCoordinate3D?> =
        _rtkLocation3DFlow.asStateFlow()

    private var _rtkWGS84Location3DFlow = MutableStateFlow<AutoflyLocationCoordinate3D?>(null)
    override val rtkWGS84Location3DFlow: StateFlow<AutoflyLocationCoordinate3D?> =
        _rtkWGS84Location3DFlow.asStateFlow()

    /**
     * On and healthy are derived in the RTK system state listener, and the RTK location flows are
     * published only while both are true.
     */
    private val _isRTKOnFlow = MutableStateFlow(false)
    override val isRtkOnFlow: StateFlow<Boolean> = _isRTKOnFlow.asStateFlow()

    private val _isRtkHealthyFlow = MutableStateFlow(false)
    override val isRtkHealthyFlow: StateFlow<Boolean> =
        _isRtkHealthyFlow.asStateFlow()

    private val _rtkHardwareConnectedFlow = MutableStateFlow(false)
    override val rtkHardwareConnectedFlow: StateFlow<Boolean> =
        _rtkHardwareConnectedFlow.asStateFlow()

    private val _rtkConnectionStateFlow = MutableStateFlow(RtkConnectionState.NOT_OPEN)
    override val rtkConnectionStateFlow: StateFlow<RtkConnectionState> =
        _rtkConnectionStateFlow.asStateFlow()

    private val _rtkSatelliteCountFlow = MutableStateFlow(0)
    override val rtkSatelliteCountFlow: StateFlow<Int> = _rtkSatelliteCountFlow.asStateFlow()

    private val _rtkKeepingStatusFlow = MutableStateFlow(false)
    override val rtkKeepingStatusFlow: StateFlow<Boolean> =
        _rtkKeepingStatusFlow.asStateFlow()

    private val _rtkPositioningSolutionFlow =
        MutableStateFlow(RtkPositioningSolution.UNKNOWN)
    override val rtkPositioningSolutionFlow: StateFlow<RtkPositioningSolution> =
        _rtkPositioningSolutionFlow.asStateFlow()

    /**
     * Null until a fixed solution time exists; the value itself is computed by
     * V5RtkRules.secondsSinceFix.
     */
    private val _rtkSecondsSinceFixFlow = MutableStateFlow<Long?>(null)
    override val rtkSecondsSinceFixFlow: StateFlow<Long?> =
        _rtkSecondsSinceFixFlow.asStateFlow()

    /**
     * Empty while the module is disabled or has no reference source; updateRtkConnectionState
     * builds it.
     */
    private val _rtkCorrectionSourceStateFlow = MutableStateFlow("")
    override val rtkCorrectionSourceStateFlow: StateFlow<String> =
        _rtkCorrectionSourceStateFlow.asStateFlow()

    private val _attitudeFlow = MutableStateFlow<AutoflyAttitude?>(null)
    override val attitudeFlow: StateFlow<AutoflyAttitude?> = _attitudeFlow.asStateFlow()

    private val _velocityFlow = MutableStateFlow<AutoflyVelocity3D?>(null)
    override val velocityFlow: StateFlow<AutoflyVelocity3D?> = _velocityFlow.asStateFlow()

    private val _heading360Flow = MutableStateFlow<Double?>(null)
    override val heading360Flow: StateFlow<Double?> = _heading360Flow.asStateFlow()

    // --- Flight mode & status ---

    private val _flightModeFlow = MutableStateFlow<AutoflyFlightMode?>(null)
    override val flightModeFlow: StateFlow<AutoflyFlightMode?> = _flightModeFlow.asStateFlow()

    private val _flightModeStringFlow = MutableStateFlow("")
    override val flightModeStringFlow: StateFlow<String> = _flightModeStringFlow.asStateFlow()

    private val _isFlyingFlow = MutableStateFlow(false)
    override val isFlyingFlow: StateFlow<Boolean> = _isFlyingFlow.asStateFlow()

    // --- Home & landing ---

    private val _homeLocationFlow = MutableStateFlow<AutoflyLocationCoordinate2D?>(null)
    override val homeLocationFlow: StateFlow<AutoflyLocationCoordinate2D?> =
        _homeLocationFlow.asStateFlow()

    private val _isGoingHomeFlow = MutableStateFlow(false)
    override val isGoingHomeFlow: StateFlow<Boolean> = _isGoingHomeFlow.asStateFlow()

    private val _isLandingFlow = MutableStateFlow(false)
    override val isLandingFlow: StateFlow<Boolean> = _isLandingFlow.asStateFlow()

    private val _isAutoLandingFlow = MutableStateFlow(false)
    override val isAutoLandingFlow: StateFlow<Boolean> = _isAutoLandingFlow.asStateFlow()

    private val _isLandingConfirmationNeededFlow = MutableStateFlow(false)
    override val isLandingConfirmationNeededFlow: StateFlow<Boolean> =
        _isLandingConfirmationNeededFlow.asStateFlow()

    private val _landingConfirmationHeightFlow = MutableStateFlow<Float?>(null)
    override val landingConfirmationHeightFlow: StateFlow<Float?> =
        _landingConfirmationHeightFlow.asStateFlow()

    private val _landingProtectionStateFlow =
        MutableStateFlow(AutoflyLandingProtectionState.UNKNOWN)
    override val landingProtectionStateFlow: StateFlow<AutoflyLandingProtectionState> =
        _landingProtectionStateFlow.asStateFlow()

    private val _isForcedLandingFlow = MutableStateFlow(false)
    override val isForcedLandingFlow: StateFlow<Boolean> = _isForcedLandingFlow.asStateFlow()

    // --- GPS & signal ---

    private val _gpsSatellitesCountFlow = MutableStateFlow<Int?>(null)
    override val gpsSatellitesCountFlow: StateFlow<Int?> = _gpsSatellitesCountFlow.asStateFlow()

    private val _gpsFixTypeOrdinalFlow = MutableStateFlow<Int?>(null)
    override val gpsFixTypeOrdinalFlow: StateFlow<Int?> = MutableStateFlow<Int?>(null)

    private val _gpsSignalQualityPercentFlow = MutableStateFlow<Int?>(null)
    override val gpsSignalQualityPercentFlow: StateFlow<Int?> =
        _gpsSignalQualityPercentFlow.asStateFlow()

    private val _rcSignalStrengthPercentFlow = MutableStateFlow<Int?>(null)
    override val rcSignalStrengthPercentFlow: StateFlow<Int?> =
        _rcSignalStrengthPercentFlow.asStateFlow()

    // --- Compass, wind ---

    private val _needsCompassCalibrationFlow = MutableStateFlow(false)
    override val needsCompassCalibrationFlow: StateFlow<Boolean> =
        _needsCompassCalibrationFlow.asStateFlow()

    private val _windInfoFlow = MutableStateFlow(AutoflyWindInfo())
    override val windInfoFlow: StateFlow<AutoflyWindInfo> = _windInfoFlow.asStateFlow()

    // --- Device state ---

    private val _ledStateFlow = MutableStateFlow(AutoflyLedState())
    override val ledStateFlow: StateFlow<AutoflyLedState> = _ledStateFlow.asStateFlow()

    private val _deviceStatusFlow = MutableStateFlow(AutoflyDeviceStatus())
    override val deviceStatusFlow: StateFlow<AutoflyDeviceStatus> =
        _deviceStatusFlow.asStateFlow()

    private val _failSafeActionFlow = MutableStateFlow<AutoflyFailsafeAction?>(null)
    override val failSafeActionFlow: StateFlow<AutoflyFailsafeAction?> =
        _failSafeActionFlow.asStateFlow()

    private val _limitDataFlow = MutableStateFlow(AircraftLimitData())
    override val limitDataFlow: StateFlow<AircraftLimitData> = _limitDataFlow.asStateFlow()

    private val _healthMessagesFlow =
        MutableStateFlow<List<AutoflyDeviceHealthMessage>>(emptyList())
    override val healthMessagesFlow: StateFlow<List<AutoflyDeviceHealthMessage>> =
        _healthMessagesFlow.asStateFlow()

    // --- Simulator & AirSense ---

    override val isSimulatorAvailable = true

    private val _isSimulatorFlow = MutableStateFlow(false)
    override val isSimulatorFlow: StateFlow<Boolean> = _isSimulatorFlow.asStateFlow()

    private val _airSenseLevelFlow = MutableStateFlow(AirSenseLevel.DISCONNECTED)
    override val airSenseLevelFlow: StateFlow<AirSenseLevel> =
        _airSenseLevelFlow.asStateFlow()

    /**
     * Connection events drive the whole lifecycle. initListeners does not cancel earlier
     * registrations itself, so it relies on a disconnect calling stopListeners before the next
     * connect.
     */
    override fun onDeviceConnectionChange(isConnected: Boolean) {
        if (isConnected) initListeners() else stopListeners()
    }

    private fun initListeners() {
        // apply returns the created key, so the field keeps the exact key passed to listen. Each
        // location update also fires the ASL trigger, because the WGS84 and EGM96 altitudes depend
        // on it.
        locationKey = FlightControllerKey.KeyAircraftLocation3D.create().apply {
            listen(this@SdkV5DeviceTelemetryContractImpl) { location ->
                _location3DFlow.update { location?.toAutoflyLocation() }
                _updateASLAltitudeFlow.tryEmit(Unit)
            }
        }
        attitudeKey = FlightControllerKey.KeyAircraftAttitude.create().apply {
            listen(this@SdkV5DeviceTelemetryContractImpl) { attitude ->
                _attitudeFlow.update { attitude.toAutoflyAttitude() }
            }
        }
        velocityKey = FlightControllerKey.KeyAircraftVelocity.create().apply {
            listen(this@SdkV5DeviceTelemetryContractImpl) { velocity ->
                _velocityFlow.update { velocity.toAutoflyVelocity() }
            }
        }
        headingKey = FlightControllerKey.KeyCompassHeading.create().apply {
            listen(this@SdkV5DeviceTelemetryContractImpl) { heading ->
                _heading360Flow.update { heading?.to360Format() }
            }
        }
        flightModeKey = FlightControllerKey.KeyFlightMode.create().apply {
            listen(this@SdkV5DeviceTelemetryContractImpl) { mode ->
                _flightModeFlow.update { mode?.toAutoflyFormat() }
            }
        }
        // A null mode string is published as empty, matching the flow's initial value.
        flightModeStringKey = FlightControllerKey.KeyFlightModeString.create().apply {
            listen(this@SdkV5DeviceTelemetryContractImpl) { modeString ->
                _flightModeStringFlow.update { modeString ?: "" }
            }
        }
        // A null value is ignored and the last known flying state is kept, whereas most listeners
        // here publish null or false for a missing value.
        isFlyingKey = FlightControllerKey.KeyIsFlying.create().apply {
            listen(this@SdkV5DeviceTelemetryContractImpl) { flying ->
                flying?.let { value -> _isFlyingFlow.update { value } }
            }
        }
        gpsQualityKey = FlightControllerKey.KeyGPSSignalLevel.create().apply {
            listen(this@SdkV5DeviceTelemetryContractImpl) { level ->
                _gpsSignalQualityPercentFlow.update { level?.to100Range() }
            }
        }
        // Both link keys write the same RC signal flow, so the flow holds whichever reported last.
        // This key's value is multiplied by 20, so 3 becomes 60; the next key's value is copied
        // unchanged.
        airlinkKeySignalKey = AirLinkKey.KeyLinkSignalQuality.create().apply {
            listen(this@SdkV5DeviceTelemetryContractImpl) { quality ->
                quality?.let { value -> _rcSignalStrengthPercentFlow.update { value * 20 } }
            }
        }
        airlinkSignalKey = AirLinkKey.KeySignalQuality.create().apply {
            listen(this@SdkV5DeviceTelemetryContractImpl) { quality ->
                quality?.let { value -> _rcSignalStrengthPercentFlow.update { value } }
            }
        }
        // Wind direction and speed share one object. Each listener copies the current object and
        // replaces only its own field, so the other field is kept.
        windDirectionKey = FlightControllerKey.KeyWindDirection.create().apply {
            listen(this@SdkV5DeviceTelemetryContractImpl) {
                _windInfoFlow.update { current -> current.copy(direction = it?.toAutoflyFormat()) }
            }
        }
        // Speed is the key value as a Float divided by 10, so 57 becomes 5.7; a null value gives a
        // null speed.
        windSpeedKey = FlightControllerKey.KeyWindSpeed.create().apply {
            listen(this@SdkV5DeviceTelemetryContractImpl) {
                _windInfoFlow.update { current -> current.copy(speed = it?.toFloat()?.div(10)) }
            }
        }
        homeKey = FlightControllerKey.KeyHomeLocation.create().apply {
            listen(this@SdkV5DeviceTelemetryContractImpl) { home ->
                _homeLocationFlow.update { home?.toAutoflyLocation() }
            }
        }
        // Both flags come from one state, so at most one is true at a time, and any other state
        // clears both.
        goHomeStatusKey = FlightControllerKey.KeyGoHomeStatus.create().apply {
            listen(this@SdkV5DeviceTelemetryContractImpl) { state ->
                _isGoingHomeFlow.update { state == GoHomeState.RETURNING_TO_HOME }
                _isLandingFlow.update { state == GoHomeState.LANDING }
            }
        }
        // The landing-mode, confirmation-needed and compass-error keys treat null as false, so
        // these flags never hold null.
        isInLandingModeKey = FlightControllerKey.KeyIsInLandingMode.create().apply {
            listen(this@SdkV5DeviceTelemetryContractImpl) { inLandingMode ->
                _isAutoLandingFlow.update { inLandingMode == true }
            }
        }
        landingConfirmationNeededKey =
            FlightControllerKey.KeyIsLandingConfirmationNeeded.create().apply {
                listen(this@SdkV5DeviceTelemetryContractImpl) { needed ->
                    _isLandingConfirmationNeededFlow.update { needed == true }
                }
            }
        touchDownConfirmHeightKey =
            FlightControllerKey.KeyTouchDownConfirmLimitHeight.create().apply {
                listen(this@SdkV5DeviceTelemetryContractImpl) { height ->
                    _landingConfirmationHeightFlow.update {
                        // The height is the key value times 0.1, so 5 gives 0.5. Both null and
                        // Int.MIN_VALUE fall back to the default 0.3.
                        if (height != null && height != Int.MIN_VALUE) height * 0.1f else DEFAULT_LANDING_CONFIRMATION_HEIGHT
                    }
                }
            }
        // True only when a reason is present and isForcedLanding holds for it.
        autoRthReasonKey = FlightControllerKey.KeyAutoRTHReason.create().apply {
            listen(this@SdkV5DeviceTelemetryContractImpl) { reason ->
                _isForcedLandingFlow.update { reason != null && reason.isForcedLanding() }
            }
        }
        // A null state maps to UNKNOWN, the same value the flow starts with and is reset to.
        landingProtectionStateKey =
            FlightAssistantKey.KeyLandingProtectionState.create().apply {
                listen(this@SdkV5DeviceTelemetryContractImpl) { state ->
                    _landingProtectionStateFlow.update {
                        state?.toAutoflyFormat() ?: AutoflyLandingProtectionState.UNKNOWN
                    }
                }
            }
        // The count is passed through unchanged, including null.
        gpsSatelliteKey = FlightControllerKey.KeyGPSSatelliteCount.create().apply {
            listen(this@SdkV5DeviceTelemetryContractImpl) { count ->
                _gpsSatellitesCountFlow.update { count }
            }
        }
        compassCalibrationKey = FlightControllerKey.KeyCompassHasError.create().apply {
            listen(this@SdkV5DeviceTelemetryContractImpl) { hasError ->
                _needsCompassCalibrationFlow.update { hasError == true }
            }
        }
        // Stores the take-off altitude and fires the ASL trigger, because a new offset changes
        // both computed altitudes even without a location update.
        rtkTakeOffAltitudeInfoKey = RtkMobileStationKey.KeyRTKTakeoffAltitudeInfo.create().apply {
            listen(this@SdkV5DeviceTelemetryContractImpl) {
                rtkTakeOffAltitudeWGS84 = it?.altitude
                _updateASLAltitudeFlow.tryEmit(Unit)
            }
        }
        // The four LED flags come from one settings value, while the auxiliary light modes come
        // from two further keys. All three listeners copy the shared LED state and replace only
        // their own fields.
        ledSettingKey = FlightControllerKey.KeyLEDsSettings.create().apply {
            listen(this@SdkV5DeviceTelemetryContractImpl) {
                _ledStateFlow.update { current ->
                    current.copy(
                        navigationLedOn = it?.navigationLEDsOn,
                        statusLedOn = it?.statusIndicatorLEDsOn,
                        frontLedOn = it?.frontLEDsOn,
                        backLedOn = it?.rearLEDsOn
                    )
                }
            }
        }
        auxTopKey = FlightAssistantKey.KeyTopAuxiliaryLightMode.create().apply {
            listen(this@SdkV5DeviceTelemetryContractImpl) {
                _ledStateFlow.update { current ->
                    current.copy(auxLightTopMode = it?.toAutoflyFormat())
                }
            }
        }
        auxBottomKey = FlightAssistantKey.KeyBottomAuxiliaryLightMode.create().apply {
            listen(this@SdkV5DeviceTelemetryContractImpl) {
                _ledStateFlow.update { current ->
                    current.copy(auxLightBottomMode = it?.toAutoflyFormat())
                }
            }
        }
        failSafeKey = FlightControllerKey.KeyFailsafeAction.create().apply {
            listen(this@SdkV5DeviceTelemetryContractImpl) { action ->
                _failSafeActionFlow.update { action?.toAutoflyFormat() }
            }
        }
        // The three limit listeners share one data object in the same way. A null distance or
        // height becomes 0, and a null enabled flag becomes false.
        distanceLimitKey = FlightControllerKey.KeyDistanceLimit.create().apply {
            listen(this@SdkV5DeviceTelemetryContractImpl) {
                _limitDataFlow.update { current -> current.copy(distanceLimit = it ?: 0) }
            }
        }
        distanceLimitEnabledKey =
            FlightControllerKey.KeyDistanceLimitEnabled.create().apply {
                listen(this@SdkV5DeviceTelemetryContractImpl) {
                    _limitDataFlow.update { current -> current.copy(distanceLimitEnabled = it ?: false) }
                }
            }
        heightLimitKey = FlightControllerKey.KeyHeightLimit.create().apply {
            listen(this@SdkV5DeviceTelemetryContractImpl) {
                _limitDataFlow.update { current -> current.copy(altitudeLimit = it ?: 0) }
            }
        }
        simulatorKey = FlightControllerKey.KeyIsSimulatorStarted.create().apply {
            listen(this@SdkV5DeviceTelemetryContractImpl) { started ->
                _isSimulatorFlow.update { started ?: false }
            }
        }
        // Each AirSense key updates its own cached part and then recomputes the level from both
        // parts.
        airSenseKey = FlightControllerKey.KeyAirSenseSystemInformation.create().apply {
            listen(this@SdkV5DeviceTelemetryContractImpl) { news ->
                airSenseInfo = news
                updateAirSense()
            }
        }
        airSenseConnectionKey =
            FlightControllerKey.KeyAirSenseSystemConnected.create().apply {
                listen(this@SdkV5DeviceTelemetryContractImpl) { news ->
                    isAirSenseConnected = news ?: false
                    updateAirSense()
                }
            }
        // Recompute the ASL altitudes at most every 200 ms after location or take-off altitude changes
        _updateASLAltitudeFlow
            .sample(200)
            .onEach { updateASLAltitude() }
            .catch { }
            .launchIn(defaultCoroutineScope)
        // The registration is wrapped so that a failure getting or using the status manager does
        // not abort the rest of initListeners. Each status change also refreshes the health
        // messages.
        runCatching {
            deviceStatusChangeListener = DJIDeviceStatusChangeListener { _, status ->
                _deviceStatusFlow.update { status.toAutoflyStatus() }
                updateHealthMessages()
            }
            DeviceStatusManager.getInstance()
                .addDJIDeviceStatusChangeListener(deviceStatusChangeListener)
        }
        runCatching {
            // A health info change only triggers a rebuild; updateHealthMessages reads the list
            // itself from the manager.
            deviceHealthInfoChangeListener = DJIDeviceHealthInfoChangeListener {
                updateHealthMessages()
            }
            DeviceHealthManager.getInstance()
                .addDJIDeviceHealthInfoChangeListener(deviceHealthInfoChangeListener)
        }
        // RTK locations are published only while isRtkOn and isRtkHealthy are both true; otherwise
        // both RTK location flows get null. The solution is passed on every callback, and
        // updateRtkSolution ignores it while the module is disabled.
        rtkLocationInfoListener = RTKLocationInfoListener { rtkInfo ->
            _rtkLocation3DFlow.update {
                if (isRtkOn && isRtkHealthy) rtkInfo.real3DLocation.toAutoflyLocation3D() else null
            }
            _rtkWGS84Location3DFlow.update {
                if (isRtkOn && isRtkHealthy) {
                    rtkInfo
                        ?.rtkLocation
                        ?.mobileStationLocation
                        .toAutoflyLocation3D()
                } else {
                    null
                }
            }
            updateRtkSolution(rtkInfo)
        }
        // The module flags are cached before the flows are derived, because
        // updateRtkConnectionState reads them. Healthy requires connected, enabled and healthy; on
        // requires connected and enabled. Disabling the module clears the keep status and the
        // positioning solution.
        rtkSystemStateListener = RTKSystemStateListener { stateInfo ->
            rtkModuleEnabled = stateInfo.isRTKEnabled
            rtkModuleHealthy = stateInfo.rtkHealthy
            rtkReferenceStationSource = stateInfo.rtkReferenceStationSource
            _isRtkHealthyFlow.update { stateInfo.rtkConnected && rtkModuleEnabled && rtkModuleHealthy }
            _isRTKOnFlow.update { stateInfo.rtkConnected && rtkModuleEnabled }
            _rtkHardwareConnectedFlow.update { stateInfo.rtkConnected }
            updateRtkConnectionState()
            _rtkSatelliteCountFlow.update { deriveRtkSatelliteCount(stateInfo) }
            if (!rtkModuleEnabled) {
                _rtkKeepingStatusFlow.update { false }
                resetRtkSolution()
            }
        }
        // A station update only refreshes the cached station state and recomputes the connection
        // state.
        connectStatusListener = RTKStationConnectStatusListener { stateData ->
            baseStationConnectStatus = stateData
            updateRtkConnectionState()
        }
        // A null service state is ignored, and error codes are not used.
        networkServiceInfoListener = object : INetworkServiceInfoListener {
            override fun onServiceStateUpdate(rtkServiceState: RTKServiceState?) {
                if (rtkServiceState != null) {
                    this@SdkV5DeviceTelemetryContractImpl.rtkServiceState = rtkServiceState
                    updateRtkConnectionState()
                }
            }
            override fun onErrorCodeUpdate(error: IDJIError?) {}
        }
        // Keep status counts only while the module is enabled; a null or false keeping value gives
        // false.
        rtkKeepStatusKey = RtkMobileStationKey.KeyRTKkeepStatus.create().apply {
            listen(this@SdkV5DeviceTelemetryContractImpl) { keeping ->
                _rtkKeepingStatusFlow.update { rtkModuleEnabled && (keeping == true) }
            }
        }
        // The listeners are created above and attached here. The network listener is attached to
        // all three network RTK managers, so any of them can report a service state.
        getRtkManager()?.addRTKLocationInfoListener(rtkLocationInfoListener)
        getRtkManager()?.addRTKSystemStateListener(rtkSystemStateListener)
        connectStatusListener?.let {
            getRtkManager()?.rtkStationManager?.addRTKStationConnectStatusListener(it)
        }
        networkServiceInfoListener?.let {
            getRtkManager()?.qxrtkManager?.addNetworkRTKServiceInfoListener(it)
            getRtkManager()?.customRTKManager?.addNetworkRTKServiceInfoListener(it)
            getRtkManager()?.cmccrtkManager?.addNetworkRTKServiceInfoListener(it)
        }
    }

    /**
     * Removals run before the fields are nulled because each removal needs the same listener
     * object that was added. Afterwards, every cache and flow returns to the value it was declared
     * with, so a later connect starts from the initial values.
     */
    private fun stopListeners() {
        locationKey?.let { KeyManager.getInstance().cancelListen(it, this@SdkV5DeviceTelemetryContractImpl) }
        homeKey?.let { KeyManager.getInstance().cancelListen(it, this@SdkV5DeviceTelemetryContractImpl) }
        attitudeKey?.let { KeyManager.getInstance().cancelListen(it, this@SdkV5DeviceTelemetryContractImpl) }
        velocityKey?.let { KeyManager.getInstance().cancelListen(it, this@SdkV5DeviceTelemetryContractImpl) }
        headingKey?.let { KeyManager.getInstance().cancelListen(it, this@SdkV5DeviceTelemetryContractImpl) }
        flightModeKey?.let { KeyManager.getInstance().cancelListen(it, this@SdkV5DeviceTelemetryContractImpl) }
        flightModeStringKey?.let {
            KeyManager.getInstance().cancelListen(it, this@SdkV5DeviceTelemetryContractImpl)
        }
        isFlyingKey?.let { KeyManager.getInstance().cancelListen(it, this@SdkV5DeviceTelemetryContractImpl) }
        gpsQualityKey?.let { KeyManager.getInstance().cancelListen(it, this@SdkV5DeviceTelemetryContractImpl) }
        airlinkSignalKey?.let { KeyManager.getInstance().cancelListen(it, this@SdkV5DeviceTelemetryContractImpl) }
        airlinkKeySignalKey?.let { KeyManager.getInstance().cancelListen(it, this@SdkV5DeviceTelemetryContractImpl) }
        windDirectionKey?.let { KeyManager.getInstance().cancelListen(it, this@SdkV5DeviceTelemetryContractImpl) }
        windSpeedKey?.let { KeyManager.getInstance().cancelListen(it, this@SdkV5DeviceTelemetryContractImpl) }
        goHomeStatusKey?.let { KeyManager.getInstance().cancelListen(it, this@SdkV5DeviceTelemetryContractImpl) }
        isInLandingModeKey?.let { KeyManager.getInstance().cancelListen(it, this@SdkV5DeviceTelemetryContractImpl) }
        landingConfirmationNeededKey?.let {
            KeyManager.getInstance().cancelListen(it, this@SdkV5DeviceTelemetryContractImpl)
        }
        touchDownConfirmHeightKey?.let {
            KeyManager.getInstance().cancelListen(it, this@SdkV5DeviceTelemetryContractImpl)
        }
        autoRthReasonKey?.let { KeyManager.getInstance().cancelListen(it, this@SdkV5DeviceTelemetryContractImpl) }
        landingProtectionStateKey?.let {
            KeyManager.getInstance().cancelListen(it, this@SdkV5DeviceTelemetryContractImpl)
        }
        gpsSatelliteKey?.let { KeyManager.getInstance().cancelListen(it, this@SdkV5DeviceTelemetryContractImpl) }
        gpsFixTypeKey?.let { KeyManager.getInstance().cancelListen(it, this@SdkV5DeviceTelemetryContractImpl) }
        compassCalibrationKey?.let {
            KeyManager.getInstance().cancelListen(it, this@SdkV5DeviceTelemetryContractImpl)
        }
        rtkTakeOffAltitudeInfoKey?.let {
            KeyManager.getInstance().cancelListen(it, this@SdkV5DeviceTelemetryContractImpl)
        }
        ledSettingKey?.let { KeyManager.getInstance().cancelListen(it, this@SdkV5DeviceTelemetryContractImpl) }
        auxTopKey?.let { KeyManager.getInstance().cancelListen(it, this@SdkV5DeviceTelemetryContractImpl) }
        auxBottomKey?.let { KeyManager.getInstance().cancelListen(it, this@SdkV5DeviceTelemetryContractImpl) }
        failSafeKey?.let { KeyManager.getInstance().cancelListen(it, this@SdkV5DeviceTelemetryContractImpl) }
        distanceLimitKey?.let { KeyManager.getInstance().cancelListen(it, this@SdkV5DeviceTelemetryContractImpl) }
        distanceLimitEnabledKey?.let {
            KeyManager.getInstance().cancelListen(it, this@SdkV5DeviceTelemetryContractImpl)
        }
        heightLimitKey?.let { KeyManager.getInstance().cancelListen(it, this@SdkV5DeviceTelemetryContractImpl) }
        simulatorKey?.let { KeyManager.getInstance().cancelListen(it, this@SdkV5DeviceTelemetryContractImpl) }
        airSenseKey?.let { KeyManager.getInstance().cancelListen(it, this@SdkV5DeviceTelemetryContractImpl) }
        airSenseConnectionKey?.let {
            KeyManager.getInstance().cancelListen(it, this@SdkV5DeviceTelemetryContractImpl)
        }
        rtkKeepStatusKey?.let { KeyManager.getInstance().cancelListen(it, this@SdkV5DeviceTelemetryContractImpl) }
        deviceStatusChangeListener?.let {
            DeviceStatusManager.getInstance()
                .removeDJIDeviceStatusChangeListener(it)
        }
        deviceHealthInfoChangeListener?.let {
            DeviceHealthManager.getInstance()
                .removeDJIDeviceHealthInfoChangeListener(it)
        }
        getRtkManager()?.removeRTKLocationInfoListener(rtkLocationInfoListener)
        getRtkManager()?.removeRTKSystemStateListener(rtkSystemStateListener)
        connectStatusListener?.let {
            getRtkManager()?.rtkStationManager?.removeRTKStationConnectStatusListener(it)
        }
        networkServiceInfoListener?.let {
            getRtkManager()?.qxrtkManager?.removeNetworkRTKServiceInfoListener(it)
            getRtkManager()?.customRTKManager?.removeNetworkRTKServiceInfoListener(it)
            getRtkManager()?.cmccrtkManager?.removeNetworkRTKServiceInfoListener(it)
        }
        deviceStatusChangeListener = null
        deviceHealthInfoChangeListener = null
        rtkLocationInfoListener = null
        rtkSystemStateListener = null
        connectStatusListener = null
        networkServiceInfoListener = null
        baseStationConnectStatus = RTKStationConnetState.UNKNOWN
        rtkServiceState = RTKServiceState.UNKNOWN
        rtkReferenceStationSource = RTKReferenceStationSource.NONE
        rtkModuleEnabled = false
        rtkModuleHealthy = false
        locationKey = null
        homeKey = null
        attitudeKey = null
        velocityKey = null
        headingKey = null
        flightModeKey = null
        flightModeStringKey = null
        isFlyingKey = null
        gpsQualityKey = null
        airlinkSignalKey = null
        airlinkKeySignalKey = null
        windDirectionKey = null
        windSpeedKey = null
        goHomeStatusKey = null
        isInLandingModeKey = null
        landingConfirmationNeededKey = null
        touchDownConfirmHeightKey = null
        autoRthReasonKey = null
        landingProtectionStateKey = null
        gpsSatelliteKey = null
        gpsFixTypeKey = null
        compassCalibrationKey = null
        rtkTakeOffAltitudeInfoKey = null
        ledSettingKey = null
        auxTopKey = null
        auxBottomKey = null
        failSafeKey = null
        distanceLimitKey = null
        distanceLimitEnabledKey = null
        heightLimitKey = null
        simulatorKey = null
        airSenseConnectionKey = null
        airSenseKey = null
        rtkKeepStatusKey = null
        rtkTakeOffAltitudeWGS84 = null
        isAirSenseConnected = false
        airSenseInfo = null
        _location3DFlow.update { null }
        _altitudeWGS84Flow.update { null }
        _altitudeEGM96Flow.update { null }
        _homeLocationFlow.update { null }
        _attitudeFlow.update { null }
        _velocityFlow.update { null }
        _heading360Flow.update { null }
        _flightModeFlow.update { null }
        _flightModeStringFlow.update { "" }
        _isFlyingFlow.update { false }
        _gpsSignalQualityPercentFlow.update { null }
        _rcSignalStrengthPercentFlow.update { null }
        _windInfoFlow.update { AutoflyWindInfo() }
        _isGoingHomeFlow.update { false }
        _isLandingFlow.update { false }
        _isAutoLandingFlow.update { false }
        _isLandingConfirmationNeededFlow.update { false }
        _landingConfirmationHeightFlow.update { null }
        _landingProtectionStateFlow.update { AutoflyLandingProtectionState.UNKNOWN }
        _isForcedLandingFlow.update { false }
        _gpsSatellitesCountFlow.update { null }
        _gpsFixTypeOrdinalFlow.update { null }
        _needsCompassCalibrationFlow.update { false }
        _ledStateFlow.update { AutoflyLedState() }
        _failSafeActionFlow.update { null }
        _limitDataFlow.update { AircraftLimitData() }
        _rtkLocation3DFlow.update { null }
        _rtkWGS84Location3DFlow.update { null }
        _isRtkHealthyFlow.update { false }
        _isRTKOnFlow.update { false }
        _rtkHardwareConnectedFlow.update { false }
        _rtkConnectionStateFlow.update { RtkConnectionState.NOT_OPEN }
        _rtkSatelliteCountFlow.update { 0 }
        _rtkKeepingStatusFlow.update { false }
        _rtkCorrectionSourceStateFlow.update { "" }
        resetRtkSolution()
        _healthMessagesFlow.update { emptyList() }
        _isSimulatorFlow.update { false }
        _airSenseLevelFlow.update { AirSenseLevel.DISCONNECTED }
        cancelScopes()
    }

    /**
     * Adds the RTK take-off altitude to the location altitude to get a WGS84 altitude; for
     * example, 120.0 plus 35.5 gives 155.5. It then converts that value to EGM96 at the same
     * latitude and longitude. Nothing is published when the location fails isLocationCorrect or
     * the offset is null or NaN. If the EGM96 conversion throws, the WGS84 value has already been
     * published and the EGM96 flow keeps its old value.
     */
    private fun updateASLAltitude() {
        val currentLocation = location3D
        val offset = rtkTakeOffAltitudeWGS84
        if (currentLocation.isLocationCorrect && offset != null && !offset.isNaN()) {
            runCatching {
                val wgs84 = offset + currentLocation!!.altitude
                _altitudeWGS84Flow.update { wgs84 }
                _altitudeEGM96Flow.update {
                    GpsUtils.egm96Altitude(
                        wgs84,
                        currentLocation.latitude,
                        currentLocation.longitude
                    )
                }
            }
        }
    }

    /**
     * Reads the manager's current health infos, converts each one, and orders them by warning
     * level from highest to lowest. Null conversions sort last and are then dropped by
     * filterNotNull. A missing manager or list gives an empty list, and runCatching swallows
     * failures so the previous list is kept.
     */
    private fun updateHealthMessages() = runCatching {
        val messages = DeviceHealthManager.getInstance()?.currentDJIDeviceHealthInfos
            ?.map { it.toAutoflyHealthMessage() }
            ?.sortedByDescending { it?.warningLevel }
            ?.filterNotNull()
            ?: emptyList()
        _healthMessagesFlow.update { messages }
    }

    /**
     * Levels are chosen in this order: DISCONNECTED when isDisconnect is passed, NO_HARDWARE when
     * the connection flag is false, NO_PLANES when no airplane states are listed. Otherwise the
     * mapped warning level is used, or DISCONNECTED if that level is null.
     */
    private fun updateAirSense(isDisconnect: Boolean = false) {
        if (isDisconnect) {
            _airSenseLevelFlow.update { AirSenseLevel.DISCONNECTED }
        } else {
            if (!isAirSenseConnected) {
                _airSenseLevelFlow.update { AirSenseLevel.NO_HARDWARE }
            } else {
                if (airSenseInfo?.airplaneStates.isNullOrEmpty()) {
                    _airSenseLevelFlow.update { AirSenseLevel.NO_PLANES }
                } else {
                    _airSenseLevelFlow.update {
                        airSenseInfo?.warningLevel?.toAutoflyFormat() ?: AirSenseLevel.DISCONNECTED
                    }
                }
            }
        }
    }

    /**
     * The RTK center is looked up on each call rather than cached.
     */
    private fun getRtkManager(): IRTKCenter? = RTKCenter.getInstance()

    /**
     * The null callback means the result of the request is not reported here; the RTK flows follow
     * when the system state listener fires.
     */
    override fun setRtkEnabled(enabled: Boolean) {
        getRtkManager()?.setAircraftRTKModuleEnabled(enabled, null)
    }

    /**
     * Recomputes the connection state from the cached module, station and service values plus the
     * current positioning solution, passing the enum names as strings to V5RtkRules.
     */
    private fun updateRtkConnectionState() {
        _rtkConnectionStateFlow.update {
            V5RtkRules.rtkConnectionState(
                rtkModuleEnabled,
                rtkReferenceStationSource.name,
                baseStationConnectStatus == RTKStationConnetState.CONNECTED,
                rtkServiceState.name,
                _rtkPositioningSolutionFlow.value
            )
        }
        // The source label is empty while the module is disabled or has no reference source. For a
        // base station the label is built from the station state, for example
        // "BASE_STATION_CONNECTED". Every other source reports the network service state name.
        _rtkCorrectionSourceStateFlow.update {
            when {
                !rtkModuleEnabled || rtkReferenceStationSource == RTKReferenceStationSource.NONE -> ""
                rtkReferenceStationSource == RTKReferenceStationSource.BASE_STATION ->
                    "BASE_STATION_${baseStationConnectStatus.name}"
                else -> rtkServiceState.name
            }
        }
    }

    /**
     * Does nothing while the module is disabled, so a disabled module keeps the reset values. A
     * FIXED_POINT solution records the same now that secondsSinceFix then receives. The solution
     * flow is set before updateRtkConnectionState, which reads it.
     */
    private fun updateRtkSolution(rtkInfo: RTKLocationInfo?) {
        if (!rtkModuleEnabled) return
        val solution = V5RtkRules.positioningSolution(
            rtkInfo?.rtkLocation?.positioningSolution?.name
        )
        val nowMs = System.currentTimeMillis()
        if (solution == RtkPositioningSolution.FIXED_POINT) {
            rtkLastFixAtMs = nowMs
        }
        _rtkPositioningSolutionFlow.update { solution }
        _rtkSecondsSinceFixFlow.update {
            V5RtkRules.secondsSinceFix(
                rtkLastFixAtMs,
                nowMs
            )
        }
        updateRtkConnectionState()
    }

    /**
     * Clears the fix time together with its flows, so seconds since fix never counts from a fix in
     * an earlier session.
     */
    private fun resetRtkSolution() {
        rtkLastFixAtMs = null
        _rtkPositioningSolutionFlow.update { RtkPositioningSolution.UNKNOWN }
        _rtkSecondsSinceFixFlow.update { null }
    }

    /**
     * Sums the satellite counts of mobile station receiver 1 only; for example, 12, 9 and 6 give
     * 27. The result is 0 when RTK is disabled or no satellite info is present.
     */
    private fun deriveRtkSatelliteCount(stateInfo: RTKSystemState): Int {
        if (!stateInfo.isRTKEnabled) return 0
        return stateInfo.satelliteInfo
            ?.mobileStationReceiver1Info
            ?.sumOf { it.count }
            ?: 0
    }
}
