package com.dorsalix.icarus.ui_flight_logs

import android.app.Application
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import com.dorsalix.backend.BackendServer
import com.dorsalix.icarus.core_models.local.FlightLogSyncStatus
import com.dorsalix.stubs.drone.startFlightLogsKoin
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The flight logs screen on the program's own managers (FlightLogsManagerImplV5 from managersModuleV5):
 * it lists the flight records the app wrote, newest first, with their sync state.
 */
@RunWith(RobolectricTestRunner::class)
class FlightLogsFragmentTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        BackendServer.start(File("stubs/backend/example-data.json"), 0)
        startFlightLogsKoin(app)
    }

    @After
    fun tearDown() {
        stopKoin()
        BackendServer.stop()
    }

    @Test
    fun theScreenListsTheRecordedFlightLogsNewestFirst() {
        // Where the flight recorder leaves its AFL files.
        val folder = File(app.externalCacheDir, "AutoflyFlightLogs").apply { mkdirs() }
        File(folder, "AutoflyFlightRecord-1.afl").apply { writeText("first"); setLastModified(1_700_000_000_000) }
        File(folder, "AutoflyFlightRecord-2.afl").apply { writeText("second"); setLastModified(1_700_000_600_000) }
        File(folder, "notes.txt").writeText("not a flight log")

        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = FlightLogsFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()

        val end = System.currentTimeMillis() + 20_000
        while (fragment.itemAdapter!!.adapterItemCount < 2) {
            check(System.currentTimeMillis() < end) { "logs not listed" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        val items = fragment.itemAdapter!!.adapterItems.map { (it as FlightLogItem).model }
        assertEquals(listOf("AutoflyFlightRecord-2.afl", "AutoflyFlightRecord-1.afl"), items.map { it.flightLog.name })
        assertEquals(listOf(FlightLogSyncStatus.NOT_SYNCED, FlightLogSyncStatus.NOT_SYNCED), items.map { it.syncStatus })
        assertEquals(android.view.View.GONE, fragment.binding.emptyLabel.visibility)
    }
}
