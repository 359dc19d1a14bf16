/*
 * Checks through Koin, set up by KoinStarter, that the telemetry flow's battery percentage becomes
 * the average of the batteries that report. Aircraft and WorkManager are reset around each test,
 * and Koin is stopped afterwards. The test first starts both the battery listener and the
 * telemetry, then sets per-battery values, then polls the flow until it reaches the expected
 * value.
 */
package com.dorsalix.icarus.app_dji_v5

import android.os.Looper
import com.dorsalix.icarus.app_dji_v5.di.KoinStarter
import com.dorsalix.icarus.core_common.telemetry.TelemetryDataProvider
import com.dorsalix.icarus.core_sdk_architecture.AutoflyBatteryManager
import com.dorsalix.stubs.drone.Aircraft
import com.dorsalix.stubs.drone.resetWorkManager
import dji.sdk.keyvalue.key.BatteryKey
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.koin.java.KoinJavaComponent.get
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The flight screen's telemetry (applicationModule's TelemetryDataProviderImpl, wired by KoinStarter) on the
 * aircraft stand-in: the battery figure is the average of the batteries that report, also when none had
 * reported when telemetry started.
 */
@RunWith(RobolectricTestRunner::class)
class TelemetryDataProviderImplTest {

    @Before
    fun setUp() {
        // Resets Aircraft and WorkManager before KoinStarter builds the graph, so its components
        // start from a clean state.
        Aircraft.reset()
        resetWorkManager()
        KoinStarter(RuntimeEnvironment.getApplication())
    }

    @After
    fun tearDown() {
        // Koin is stopped first, so the next test's KoinStarter can start a fresh graph.
        stopKoin()
        resetWorkManager()
        Aircraft.reset()
    }

    @Test
    fun batteryPercentageIsTheAverageOfTheReportingBatteries() {
        Aircraft.registered = true
        Aircraft.connected = true
        val battery = get<AutoflyBatteryManager>(AutoflyBatteryManager::class.java)
        val telemetry = get<TelemetryDataProvider>(TelemetryDataProvider::class.java)
        battery.startListeningChanges()
        telemetry.init()
        // Lets telemetry start while no battery has reported yet, which is the case the test
        // covers.
        Thread.sleep(400)

        // The batteries at index 0 and 1 report 80 and 60, whose average is (80 + 60) / 2 = 70.
        Aircraft.set(BatteryKey.KeyChargeRemainingInPercent, 80, 0)
        Aircraft.set(BatteryKey.KeyChargeRemainingInPercent, 60, 1)

        val end = System.currentTimeMillis() + 5_000
        // Idling the main looper runs any posted updates; the loop gives up after 5 seconds, so
        // the assert below fails instead of the test hanging.
        while (telemetry.telemetryDataFlow.value.batteryPercentage != 70 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        assertEquals(70, telemetry.telemetryDataFlow.value.batteryPercentage)
        telemetry.reset()
    }
}
