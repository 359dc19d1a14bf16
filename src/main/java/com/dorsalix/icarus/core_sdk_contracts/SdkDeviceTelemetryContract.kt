/*
 * Defines one read surface for aircraft telemetry, where each value is a StateFlow that
 * implementers must supply, paired with a property whose default getter returns that flow's
 * current value. Collectors watch changes through the flows, while synchronous callers read the
 * paired property and get whatever the flow last held, without suspending. Nullable flows may
 * report null when a value is absent, whereas non-nullable flows must always hold some value.
 * Beyond the flows, the contract has an RTK on/off setter that does nothing unless overridden, a
 * simulator availability flag with no flow, and an abstract connection-change callback.
 */
package com.dorsalix.icarus.core_sdk_contracts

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
import kotlinx.coroutines.flow.StateFlow

/**
 * Device telemetry contract for SDK-backed streams.
 *
 * Covers position, attitude, flight state, RTK, signal, hardware and environment fields.
 * Access each property via its exposed StateFlow or the value getter (for synchronous reads).
 */
interface SdkDeviceTelemetryContract {

    // ── Position ──────────────────────────────────────────────────────────

    val location3DFlow: StateFlow<AutoflyLocationCoordinate3D?>
    /**
     * Like every getter here, this reads the flow's value at call time, so two reads in a row can
     * differ if the flow updates in between. Overriding the getter without the flow would let the
     * two disagree.
     */
    val location3D: AutoflyLocationCoordinate3D? get() = location3DFlow.value

    /** Altitude above the WGS84 ellipsoid. */
    val altitudeWGS84Flow: StateFlow<Double?>
    /**
     * The WGS84 and EGM96 altitudes are separate flows, and nothing in this contract derives one
     * from the other.
     */
    val altitudeWGS84: Double? get() = altitudeWGS84Flow.value

    /** Altitude above the EGM96 geoid. */
    val altitudeEGM96Flow: StateFlow<Double?>
    val altitudeEGM96: Double? get() = altitudeEGM96Flow.value

    // ── RTK ───────────────────────────────────────────────────────────────

    val rtkLocation3DFlow: StateFlow<AutoflyLocationCoordinate3D?>
    val rtkLocation3D: AutoflyLocationCoordinate3D? get() = rtkLocation3DFlow.value

    /**
     * This sits beside rtkLocation3DFlow as a second, independent RTK position. The contract does
     * not link the two, so callers pick the one they need.
     */
    val rtkWGS84Location3DFlow: StateFlow<AutoflyLocationCoordinate3D?>
    val rtkWGS84Location3D: AutoflyLocationCoordinate3D? get() = rtkWGS84Location3DFlow.value

    /**
     * This flow is non-nullable and has no default here, so the implementer chooses what it
     * reports before any RTK data arrives.
     */
    val isRtkOnFlow: StateFlow<Boolean>
    val isRtkOn: Boolean get() = isRtkOnFlow.value

    val isRtkHealthyFlow: StateFlow<Boolean>
    val isRtkHealthy: Boolean get() = isRtkHealthyFlow.value

    /** True when the RTK hardware module is connected. */
    val rtkHardwareConnectedFlow: StateFlow<Boolean>
    val rtkHardwareConnected: Boolean get() = rtkHardwareConnectedFlow.value

    /**
     * The connection state is non-nullable, so an implementer must expose some state even before
     * the RTK module reports one.
     */
    val rtkConnectionStateFlow: StateFlow<RtkConnectionState>
    val rtkConnectionState: RtkConnectionState get() = rtkConnectionStateFlow.value

    /**
     * Unlike gpsSatellitesCountFlow, this count cannot be null, so an unknown RTK count must still
     * be reported as an Int.
     */
    val rtkSatelliteCountFlow: StateFlow<Int>
    val rtkSatelliteCount: Int get() = rtkSatelliteCountFlow.value

    /** Whether RTK is keeping its fix. */
    val rtkKeepingStatusFlow: StateFlow<Boolean>
    val rtkKeepingStatus: Boolean get() = rtkKeepingStatusFlow.value

    val rtkPositioningSolutionFlow: StateFlow<RtkPositioningSolution>
    val rtkPositioningSolution: RtkPositioningSolution get() = rtkPositioningSolutionFlow.value

    /**
     * The value is nullable, which keeps "no fix time available" distinct from a value of zero.
     */
    val rtkSecondsSinceFixFlow: StateFlow<Long?>
    val rtkSecondsSinceFix: Long? get() = rtkSecondsSinceFixFlow.value

    /**
     * This is a free-form String, not a typed value, and the contract gives it no fixed set of
     * values.
     */
    val rtkCorrectionSourceStateFlow: StateFlow<String>
    val rtkCorrectionSourceState: String get() = rtkCorrectionSourceStateFlow.value

    /** Enables or disables RTK. Default no-op. */
    fun setRtkEnabled(enabled: Boolean) {}

    // ── Flight state ──────────────────────────────────────────────────────

    val attitudeFlow: StateFlow<AutoflyAttitude?>
    val attitude: AutoflyAttitude? get() = attitudeFlow.value

    val velocityFlow: StateFlow<AutoflyVelocity3D?>
    val velocity: AutoflyVelocity3D? get() = velocityFlow.value

    /** Heading in degrees (0–360). */
    val heading360Flow: StateFlow<Double?>
    /**
     * The 0–360 range is up to implementers. The getter returns the flow value unchanged and does
     * no wrapping or clamping.
     */
    val heading360: Double? get() = heading360Flow.value

    /**
     * The typed mode and flightModeStringFlow are separate flows, and nothing here keeps them in
     * step.
     */
    val flightModeFlow: StateFlow<AutoflyFlightMode?>
    val flightMode: AutoflyFlightMode? get() = flightModeFlow.value

    /** String representation of the flight mode. */
    val flightModeStringFlow: StateFlow<String>
    val flightModeString: String get() = flightModeStringFlow.value

    val isFlyingFlow: StateFlow<Boolean>
    val isFlying: Boolean get() = isFlyingFlow.value

    /**
     * Home is a 2D coordinate with no altitude, unlike location3DFlow.
     */
    val homeLocationFlow: StateFlow<AutoflyLocationCoordinate2D?>
    val homeLocation: AutoflyLocationCoordinate2D? get() = homeLocationFlow.value

    val isGoingHomeFlow: StateFlow<Boolean>
    val isGoingHome: Boolean get() = isGoingHomeFlow.value

    // ── Landing ───────────────────────────────────────────────────────────

    val isLandingFlow: StateFlow<Boolean>
    val isLanding: Boolean get() = isLandingFlow.value

    /**
     * isLandingFlow, isAutoLandingFlow and isForcedLandingFlow are independent flags, and the
     * contract does not say whether one implies another.
     */
    val isAutoLandingFlow: StateFlow<Boolean>
    val isAutoLanding: Boolean get() = isAutoLandingFlow.value

    /** Whether the SDK is currently waiting for the operator to confirm landing. */
    val isLandingConfirmationNeededFlow: StateFlow<Boolean>
    val isLandingConfirmationNeeded: Boolean get() = isLandingConfirmationNeededFlow.value

    /** Altitude at which the landing confirmation prompt is triggered. */
    val landingConfirmationHeightFlow: StateFlow<Float?>
    /**
     * This height is a Float while the altitudes above are Double. It is null when the height is
     * unknown.
     */
    val landingConfirmationHeight: Float? get() = landingConfirmationHeightFlow.value

    val landingProtectionStateFlow: StateFlow<AutoflyLandingProtectionState?>
    val landingProtectionState: AutoflyLandingProtectionState? get() = landingProtectionStateFlow.value

    val isForcedLandingFlow: StateFlow<Boolean>
    val isForcedLanding: Boolean get() = isForcedLandingFlow.value

    // ── GPS ───────────────────────────────────────────────────────────────

    val gpsSatellitesCountFlow: StateFlow<Int?>
    val gpsSatellitesCount: Int? get() = gpsSatellitesCountFlow.value

    /** Ordinal of the GPS fix type. */
    val gpsFixTypeOrdinalFlow: StateFlow<Int?>
    /**
     * This is a plain Int rather than a typed fix, so its meaning depends on the ordering of
     * whatever type the implementer maps from.
     */
    val gpsFixTypeOrdinal: Int? get() = gpsFixTypeOrdinalFlow.value

    /** GPS signal quality as a percentage. */
    val gpsSignalQualityPercentFlow: StateFlow<Int?>
    /**
     * Neither this nor rcSignalStrengthPercentFlow is range-checked by the getters, which pass the
     * flow value through as is.
     */
    val gpsSignalQualityPercent: Int? get() = gpsSignalQualityPercentFlow.value

    // ── Signal and compass ────────────────────────────────────────────────

    val rcSignalStrengthPercentFlow: StateFlow<Int?>
    val rcSignalStrengthPercent: Int? get() = rcSignalStrengthPercentFlow.value

    /** True when the compass needs calibration. */
    val needsCompassCalibrationFlow: StateFlow<Boolean>
    val needsCompassCalibration: Boolean get() = needsCompassCalibrationFlow.value

    // ── Wind, LED and hardware state ──────────────────────────────────────

    val windInfoFlow: StateFlow<AutoflyWindInfo?>
    val windInfo: AutoflyWindInfo? get() = windInfoFlow.value

    val ledStateFlow: StateFlow<AutoflyLedState?>
    val ledState: AutoflyLedState? get() = ledStateFlow.value

    val deviceStatusFlow: StateFlow<AutoflyDeviceStatus?>
    val deviceStatus: AutoflyDeviceStatus? get() = deviceStatusFlow.value

    val failSafeActionFlow: StateFlow<AutoflyFailsafeAction?>
    val failSafeAction: AutoflyFailsafeAction? get() = failSafeActionFlow.value

    val limitDataFlow: StateFlow<AircraftLimitData?>
    val limitData: AircraftLimitData? get() = limitDataFlow.value

    /**
     * The list itself may be null, which differs from an empty list of messages.
     */
    val healthMessagesFlow: StateFlow<List<AutoflyDeviceHealthMessage>?>
    val healthMessages: List<AutoflyDeviceHealthMessage>? get() = healthMessagesFlow.value

    // ── Simulator ─────────────────────────────────────────────────────────

    val isSimulatorFlow: StateFlow<Boolean>
    /**
     * isSimulatorFlow can be collected, while isSimulatorAvailable below is a plain property with
     * no flow, so changes to it cannot be observed.
     */
    val isSimulator: Boolean get() = isSimulatorFlow.value

    /** True if a simulator session is available. */
    val isSimulatorAvailable: Boolean

    // ── Environment ───────────────────────────────────────────────────────

    val airSenseLevelFlow: StateFlow<AirSenseLevel>
    /**
     * This level is non-nullable, so an initial value must exist before any reading.
     * onDeviceConnectionChange below has no default body, so every implementer must handle connect
     * and disconnect.
     */
    val airSenseLevel: AirSenseLevel get() = airSenseLevelFlow.value

    // ── Connection ────────────────────────────────────────────────────────

    fun onDeviceConnectionChange(isConnected: Boolean)
}
