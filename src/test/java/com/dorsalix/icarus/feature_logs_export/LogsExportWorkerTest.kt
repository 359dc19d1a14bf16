/*
 * Runs the whole flight-log export: the pilot signs in, a local backend starts from example data,
 * and LogsExportWorker is enqueued for a log file. The test polls WorkManager, draining the main
 * looper each round, until the unique work finishes or 30 s pass. It then checks the uploaded
 * bytes, their folder path and the synced row in FlightInfoDao. setUp brings the network online,
 * writes accounts, sets the storage folder, starts Amplify and Koin; tearDown signs out before
 * stopping Koin, then resets WorkManager, stops the backend and clears the properties and folder.
 */
package com.dorsalix.icarus.feature_logs_export

import android.app.Application
import android.os.Looper
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.amplifyframework.kotlin.auth.Auth
import com.amplifyframework.storage.s3.AWSS3StoragePlugin
import com.dorsalix.backend.BackendServer
import com.dorsalix.icarus.core_database.FlightInfoDao
import com.dorsalix.icarus.feature_aws.AmplifyStarter
import com.dorsalix.icarus.feature_aws.IdentityRepository
import com.dorsalix.stubs.drone.goOnline
import com.dorsalix.stubs.drone.pilotAccounts
import com.dorsalix.stubs.drone.resetWorkManager
import com.dorsalix.stubs.drone.startFlightLogsKoin
import java.io.File
import java.nio.file.Files
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.koin.java.KoinJavaComponent
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.ConscryptMode

/**
 * A flight log exported as the program does it: LogsExportWorker run by WorkManager, built by Koin's
 * WorkManager factory, uploads the file through the storage stand-in under the signed-in user's team
 * and records it as synced.
 */
@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class LogsExportWorkerTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * Holds the accounts file, the storage tree and the log itself, all deleted in tearDown.
     */
    private val folder: File = Files.createTempDirectory("logs-export").toFile()
    private val storage = File(folder, "s3")

    /**
     * reified passes T's class to Koin, so each call reads get<IdentityRepository>() instead of
     * spelling out the class.
     */
    private inline fun <reified T> get(): T = KoinJavaComponent.get(T::class.java)

    @Before
    fun setUp() {
        goOnline(app)
        pilotAccounts(File(folder, "accounts.json"))
        // Set before AmplifyStarter.init, in the same order the upload test uses.
        System.setProperty(AWSS3StoragePlugin.FOLDER_PROPERTY, storage.path)
        AmplifyStarter.init(app)
        startFlightLogsKoin(app)
    }

    @After
    fun tearDown() {
        // Needs Koin, so it runs before stopKoin.
        runBlocking { get<IdentityRepository>().signOut() }
        stopKoin()
        resetWorkManager()
        BackendServer.stop()
        System.clearProperty(Auth.ACCOUNTS_PROPERTY)
        System.clearProperty(AWSS3StoragePlugin.FOLDER_PROPERTY)
        folder.deleteRecursively()
    }

    @Test
    fun theWorkerUploadsTheLogAndRecordsItSynced() {
        runBlocking { get<IdentityRepository>().signIn("pilot@example.com", "Right-Pass-1") }
        // Started after sign-in and before the worker is enqueued.
        BackendServer.start(File("stubs/backend/example-data.json"), 0)

        val log = File(folder, "AutoflyFlightRecord-1.afl").apply { writeText("time,lat,lon\n0,47.1,8.5\n") }
        // The unique work name is TAG, a dash and the log path, which the polling loop queries
        // with the same string.
        LogsExportWorker.startLogsExportWorker(app, log.path)

        val workManager = WorkManager.getInstance(app)
        val end = System.currentTimeMillis() + 30_000
        var state: WorkInfo.State? = null
        // state starts null, and null?.isFinished != true keeps looping until WorkInfo exists and
        // has finished.
        while (state?.isFinished != true) {
            check(System.currentTimeMillis() < end) { "export worker did not finish: $state" }
            // Idles the main looper so anything the worker posted there can run.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
            // lastOrNull takes the newest WorkInfo for the unique name, or null if none exists
            // yet.
            state = workManager.getWorkInfosForUniqueWork("${LogsExportWorker.TAG} - ${log.path}").get().lastOrNull()?.state
        }
        assertEquals(WorkInfo.State.SUCCEEDED, state)

        // Landed under input/<company>/<team>/<user>/<random>/<name>.
        val landed = storage.walkTopDown().single { it.isFile && it.name == log.name }
        assertArrayEquals(log.readBytes(), landed.readBytes())
        // Two parentFile steps skip the file and its random folder; what remains must match this
        // relative path exactly.
        assertEquals("autofly-uploads/input/company-1/team-1/user-1", landed.parentFile.parentFile.relativeTo(storage).path)
        // The synced record is looked up by the full log path, not the bare file name.
        assertNotNull(runBlocking { get<FlightInfoDao>().getSyncedFlightLogByName(log.path) })
    }
}
