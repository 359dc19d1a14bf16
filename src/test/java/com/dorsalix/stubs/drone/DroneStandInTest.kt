package com.dorsalix.stubs.drone

import com.dorsalix.icarus.core_models.local.AutoflyRemoteIdRegion
import com.dorsalix.icarus.sdk_dji_v5_impl.SdkExecutorContractImplV5
import com.dorsalix.icarus.sdk_dji_v5_impl.SdkV5DeviceBatteryContractImpl
import com.dorsalix.icarus.sdk_dji_v5_impl.SdkV5DeviceCameraContractImpl
import com.dorsalix.icarus.sdk_dji_v5_impl.SdkV5DeviceConnectionContractImpl
import com.dorsalix.icarus.sdk_dji_v5_impl.SdkV5DeviceGimbalContractImpl
import com.dorsalix.icarus.sdk_dji_v5_impl.SdkV5DeviceTelemetryContractImpl
import com.dorsalix.icarus.sdk_dji_v5_impl.SdkV5RemoteIdContractImpl
import dji.sdk.keyvalue.key.BatteryKey
import dji.sdk.keyvalue.key.FlightControllerKey
import dji.sdk.keyvalue.key.GimbalKey
import dji.sdk.keyvalue.value.common.Attitude
import dji.sdk.keyvalue.value.common.DoubleMinMax
import dji.sdk.keyvalue.value.common.LocationCoordinate3D
import dji.sdk.keyvalue.value.gimbal.GimbalAttitudeRange
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The drone jobs behind registration, through the app's device contracts over the SDK stand-in. */
@RunWith(RobolectricTestRunner::class)
class DroneStandInTest {

    @Before
    fun startSdk() {
        // Aircraft is reached as one shared object, so it is reset before each test and before the
        // SDK starts.
        Aircraft.reset()
        startSdkAsTheAppDoes(RuntimeEnvironment.getApplication())
    }

    @Test
    fun telemetryTheAircraftReportsReachesTheContracts() {
        Aircraft.registered = true
        Aircraft.connected = true
        // The flags are set before the contracts are built and told of the connection, so the
        // contracts start against a registered, connected aircraft.
        val telemetry = SdkV5DeviceTelemetryContractImpl().apply { onDeviceConnectionChange(true) }
        val battery = SdkV5DeviceBatteryContractImpl().apply { onDeviceConnectionChange(true) }

        Aircraft.set(FlightControllerKey.KeyAircraftLocation3D, LocationCoordinate3D(47.37, 8.54, 120.0))
        Aircraft.set(BatteryKey.KeyChargeRemainingInPercent, 76)

        val location = telemetry.location3DFlow.value!!
        assertEquals(47.37, location.latitude, 1e-9)
        assertEquals(8.54, location.longitude, 1e-9)
        // Altitude arrives as a Float, so 120.0 is compared as 120f.
        assertEquals(120f, location.altitude, 1e-3f)
        assertEquals(76, battery.batteryChargeArrayFlow.value.first())
    }

    @Test
    fun takeOffReachesTheAircraftOnlyBehindRegistration() {
        val executor = SdkExecutorContractImplV5(SdkV5DeviceCameraContractImpl())
        // the aircraft is on, but the SDK is not registered: it links to no aircraft
        Aircraft.connected = true

        // With registered left false, takeOff returns false and KeyIsFlying stays unset or false.
        assertFalse(runBlocking { executor.takeOff() })
        assertFalse(Aircraft.get(FlightControllerKey.KeyIsFlying) == true)

        Aircraft.registered = true
        // The telemetry contract is built only after registration, and its isFlyingFlow is
        // expected to follow the take-off below.
        val telemetry = SdkV5DeviceTelemetryContractImpl().apply { onDeviceConnectionChange(true) }
        assertTrue(runBlocking { executor.takeOff() })
        assertTrue(Aircraft.get(FlightControllerKey.KeyIsFlying) == true)
        assertTrue(telemetry.isFlyingFlow.value)
    }

    @Test
    fun gimbalMoveReachesTheAircraftAndComesBackAsItsAttitude() {
        Aircraft.registered = true
        Aircraft.connected = true
        val camera = SdkV5DeviceCameraContractImpl()
        val connection = SdkV5DeviceConnectionContractImpl().apply { onDeviceConnectionChange(true) }
        val gimbal = SdkV5DeviceGimbalContractImpl(connection, camera).apply { onDeviceConnectionChange(true) }

        assertTrue(runBlocking { SdkExecutorContractImplV5(camera).moveGimbal(-30.0, 10.0) })

        // the gimbal contract starts listening on its own coroutine, and then hears the attitude
        val attitude = runBlocking { withTimeout(5_000) { gimbal.attitudeFlow.filterNotNull().first() } }
        // moveGimbal's arguments land as pitch then yaw, as these checks show.
        assertEquals(-30.0, attitude.pitch!!, 1e-9)
        assertEquals(10.0, attitude.yaw!!, 1e-9)
    }

    @Test
    fun gimbalSpeedTurnsTheAircraftsGimbalWithinItsRange() {
        Aircraft.registered = true
        Aircraft.connected = true
        Aircraft.set(GimbalKey.KeyGimbalAttitude, Attitude(-85.0, 0.0, 0.0))
        Aircraft.set(GimbalKey.KeyGimbalAttitudeRange, GimbalAttitudeRange(DoubleMinMax(0.0, 0.0), DoubleMinMax(-90.0, 35.0), DoubleMinMax(-320.0, 320.0)))
        val executor = SdkExecutorContractImplV5(SdkV5DeviceCameraContractImpl())

        // The expected result matches yaw 0 + 10 = 10, and pitch -85 − 8 = -93 held at the range's
        // floor of -90.
        assertTrue(runBlocking { executor.rotateGimbalBySpeed(10.0, -8.0) })
        assertEquals(listOf(-90.0, 10.0), Aircraft.get(GimbalKey.KeyGimbalAttitude)!!.let { listOf(it.pitch, it.yaw) })
    }

    @Test
    fun remoteIdRegionAndOperatorNumberAreKeptByTheAircraft() {
        Aircraft.registered = true
        Aircraft.connected = true
        val remoteId = SdkV5RemoteIdContractImpl().apply { onDeviceConnectionChange(true) }

        // The region is applied before the operator number is set, and reading the number back
        // must return the same string.
        assertTrue(remoteId.applyRegion(AutoflyRemoteIdRegion.EUROPEAN))
        assertTrue(runBlocking { remoteId.setOperatorRegistrationNumber("FIN87astrdge12k8") })

        assertEquals("FIN87astrdge12k8", runBlocking { remoteId.getOperatorRegistrationNumber() })
    }
}
