/*
 * Wires RegisterSDKManager by hand from the SDK v5 contract implementations, marks the Aircraft
 * connected, calls connectSDK and drains the main looper. It then checks that the refusal shows as
 * the sdk_register_fail text on connectionStatusFlow and leaves the aircraft unregistered and
 * disconnected, with the connection contract's flow false.
 */
package com.dorsalix.icarus.feature_dji_sdk_v5.manager

import android.app.Application
import android.os.Looper
import com.dorsalix.icarus.analytics.mixpanel.MixpanelAnalyticsTracker
import com.dorsalix.icarus.core_common.app_events.AutoflyEventsManager
import com.dorsalix.icarus.feature_dji_sdk_v5.R
import com.dorsalix.icarus.sdk_dji_v5_impl.SdkExecutorContractImplV5
import com.dorsalix.icarus.sdk_dji_v5_impl.SdkV5DeviceBatteryContractImpl
import com.dorsalix.icarus.sdk_dji_v5_impl.SdkV5DeviceCameraContractImpl
import com.dorsalix.icarus.sdk_dji_v5_impl.SdkV5DeviceConnectionContractImpl
import com.dorsalix.icarus.sdk_dji_v5_impl.SdkV5DeviceTelemetryContractImpl
import com.dorsalix.stubs.drone.Aircraft
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The register screen's path: SDK start, then registration, which the maker's server (the stand-in) refuses. */
@RunWith(RobolectricTestRunner::class)
class RegisterSDKManagerTest {

    @Before
    fun freshAircraft() = Aircraft.reset()

    @Test
    fun refusedRegistrationReportsTheFailureAndNoConnection() {
        val app: Application = RuntimeEnvironment.getApplication()
        // Each contract instance is created once and handed to both DJIManager and
        // RegisterSDKManager, so a state change made through one is what the test later reads from
        // the other, as with connection below.
        val keyManager = DJIKeyManager()
        val camera = SdkV5DeviceCameraContractImpl()
        val connection = SdkV5DeviceConnectionContractImpl()
        val telemetry = SdkV5DeviceTelemetryContractImpl()
        val battery = SdkV5DeviceBatteryContractImpl()
        val djiManager = DJIManager(
            keyManager, app, telemetry, connection, battery, SdkExecutorContractImplV5(camera), camera,
            AutoflyEventsManager(MixpanelAnalyticsTracker(app)),
        )
        val manager = RegisterSDKManager(app, keyManager, djiManager, connection, telemetry, null, camera, battery, null)
        // Set to true first so the later false can only come from the failure path dropping the
        // connection.
        Aircraft.connected = true

        manager.connectSDK()
        // The server's answer comes after the call, on the main thread.
        shadowOf(Looper.getMainLooper()).idle()

        // Read after the looper has idled, when the refusal has been delivered.
        val status = manager.connectionStatusFlow.value
        // Compared through the app's string resource, so editing the text keeps the test valid,
        // while reporting a different resource fails it.
        assertEquals(app.getString(R.string.sdk_register_fail), status.error?.message)
        assertFalse(Aircraft.registered)
        assertFalse(Aircraft.connected)
        assertFalse(connection.isConnectedFlow.value)
    }
}
