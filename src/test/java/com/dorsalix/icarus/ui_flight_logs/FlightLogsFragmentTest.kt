/*
 * Runs the flight logs fragment end to end under Robolectric with the app's Koin graph, Amplify
 * and a signed-in pilot, checking both its list and its sync action. setUp points the S3 storage
 * plugin at a temp folder before Amplify starts, then starts Koin and signs in; tearDown undoes
 * this in reverse and deletes the folder. The test writes flight files where the fragment scans,
 * saves a summary through the flight logs use case, shows the fragment and polls with idleUntil
 * while the managers work off the main thread. After a long press and Sync, it checks the toast,
 * the uploaded bytes and path, and the database row.
 */
package com.dorsalix.icarus.ui_flight_logs

import android.app.Application
import android.os.Looper
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.amplifyframework.storage.s3.AWSS3StoragePlugin
import com.dorsalix.icarus.core_database.use_case.AutoflyFlightLogsUseCase
import com.dorsalix.icarus.core_models.local.AutoflyLocationCoordinate2D
import com.dorsalix.icarus.core_models.local.FlightLogSyncStatus
import com.dorsalix.icarus.core_models.local.flight_record.autofly_log.AutoflyFlightLogSummary
import com.dorsalix.icarus.feature_aws.AmplifyStarter
import com.dorsalix.stubs.drone.signInPilotOnTheBackend
import com.dorsalix.stubs.drone.signOutAndStop
import com.dorsalix.stubs.drone.startFlightLogsKoin
import java.io.File
import java.nio.file.Files
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * The flight logs screen on the program's own managers (FlightLogsManagerImplV5 from managersModuleV5),
 * the backend stand-in and the S3 stand-in: it lists the flight records the app holds, newest first,
 * with their sync state from the team's logs on the backend, and syncing a row uploads it.
 */
@RunWith(RobolectricTestRunner::class)
class FlightLogsFragmentTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * A fresh temp folder per test instance; uploads land here, and tearDown deletes it.
     */
    private val storage: File = Files.createTempDirectory("flight-logs-s3").toFile()

    @Before
    fun setUp() {
        // Must be set before AmplifyStarter.init so the storage plugin writes under this folder,
        // where the test later looks for the upload.
        System.setProperty(AWSS3StoragePlugin.FOLDER_PROPERTY, storage.path)
        AmplifyStarter.init(app)
        startFlightLogsKoin(app)
        signInPilotOnTheBackend(app)
    }

    @After
    fun tearDown() {
        // Signs out and stops first, then clears the property and removes the uploaded files.
        signOutAndStop()
        System.clearProperty(AWSS3StoragePlugin.FOLDER_PROPERTY)
        storage.deleteRecursively()
    }

    /**
     * Polls rather than idling once, because the work runs on other threads. Each pass runs due
     * main-looper tasks and sleeps 20 ms; after 20 seconds the check throws IllegalStateException
     * carrying what.
     */
    private fun idleUntil(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { what }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun theScreenListsTheTeamsLogsFromTheBackendAndSyncingARowUploadsIt() {
        // Where the flight recorder leaves its AFL files: the team's log-1 on the backend, and one
        // recorded after a flight with the summary the app saved for it.
        val folder = File(app.externalCacheDir, "AutoflyFlightLogs").apply { mkdirs() }
        // Given a fixed modification time earlier than the freshly written record's, so it lists
        // second.
        val uploaded = File(folder, "AutoflyFlightRecord_2023-11-14_22-13-20.json").apply { writeText("{}"); setLastModified(1_700_000_000_000) }
        val recorded = File(folder, "AutoflyFlightRecord_2024-05-01_[10-00-00].json").apply { writeText("{\"route\":[]}") }
        // Not a flight record; the expected count of two shows the screen leaves it out.
        File(folder, "notes.txt").writeText("not a flight log")
        // Resolved from the global Koin context started in setUp.
        val logsDb = KoinJavaComponent.get<AutoflyFlightLogsUseCase>(AutoflyFlightLogsUseCase::class.java)
        runBlocking {
            // The summary is matched to the record by file name; its flight starts 600 000 ms (ten
            // minutes) before the file's time and ends at it.
            logsDb.saveFlightLog(AutoflyFlightLogSummary(
                createdAt = recorded.lastModified(), startLocation = AutoflyLocationCoordinate2D(-33.86, 151.21),
                logFileName = recorded.name, flightStartTime = recorded.lastModified() - 600_000,
                flightEndTime = recorded.lastModified(), droneSerial = "1ZNBJ7R0010ABC", droneName = "Mavic 3E",
                teamId = "team-1", flightDistance = 92.5f,
            ))
        }

        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = FlightLogsFragment()
        // commitNow attaches the fragment synchronously, so its view exists before polling starts.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        // A lambda rather than a list, so each call reads the adapter's current items.
        val items = { fragment.itemAdapter!!.adapterItems.map { (it as FlightLogItem).model } }
        idleUntil("logs not listed") { items().size == 2 }

        assertEquals(listOf(recorded.name, uploaded.name), items().map { it.flightLog.name })
        // The record not on the backend is NOT_SYNCED, while the other matches the backend's log-1
        // and is SYNCED.
        assertEquals(listOf(FlightLogSyncStatus.NOT_SYNCED, FlightLogSyncStatus.SYNCED), items().map { it.syncStatus })
        assertEquals("log-1", items()[1].remoteFlightLog?.id)
        assertEquals(android.view.View.GONE, fragment.binding.emptyLabel.visibility)

        // The app's own records show no sync button: a long press on the row, then "Sync" in its popup.
        fragment.binding.recyclerView.findViewHolderForAdapterPosition(0)!!.itemView.performLongClick()
        // The long press opens a popup window, reached through the app shadow's latest popup;
        // idling then lays out the popup's rows.
        val popup = shadowOf(app).latestPopupWindow.contentView.findViewById<RecyclerView>(R.id.recyclerView)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Sync", (popup.getChildAt(0) as ViewGroup).findViewById<TextView>(R.id.label).text.toString())
        popup.getChildAt(0).performClick()
        // Waits for both the SYNCED state and the manager's upload flag to clear, so the storage
        // and database checks do not race the upload.
        idleUntil("log not synced") { items()[0].syncStatus == FlightLogSyncStatus.SYNCED && !fragment.flightLogManager.isUploadingLogs }

        assertEquals("Flight log ${recorded.name} synced.", ShadowToast.getTextOfLatestToast())
        // Searches the whole storage tree by name, because the stored key adds folders; single()
        // also rules out a second copy.
        val inStorage = storage.walk().filter { it.isFile && it.name == recorded.name }.toList()
        assertEquals(recorded.readText(), inStorage.single().readText())
        // The key carries the signed-in pilot's company, team and user segments.
        assertTrue(inStorage.single().path.contains("input/company-1/team-1/user-1/"))
        // The database row is updated too: marked synced, with an S3 path that ends in the file
        // name.
        val row2 = runBlocking { logsDb.getFlightLogsByFileNames(listOf(recorded.name)) }.single()
        assertTrue(row2.isSynced)
        assertTrue(row2.s3Path!!.endsWith(recorded.name))
    }
}
