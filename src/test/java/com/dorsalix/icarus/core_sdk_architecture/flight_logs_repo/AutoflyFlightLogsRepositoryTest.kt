/*
 * Checks AutoflyFlightLogsRepository, built by hand from a real DJIManager over the SDK v5
 * contracts, a FlightLogsUseCase over a Retrofit ApiInterface pointed at the local BackendServer,
 * and the rest from a reduced Koin graph. setUp resolves the aircraft's record folder from the
 * DJIManager and empties it, so djiLog can be used only after it. Each test writes record files
 * with chosen modification times, may name some as uploaded in the server data, and calls start to
 * run the server, sign in and build the repository. The tests then call loadPage, getSummary,
 * getDjiLogsForAutoSync or getLogByName and check names, order and sync status.
 */
package com.dorsalix.icarus.core_sdk_architecture.flight_logs_repo

import com.dorsalix.stubs.drone.startSdkAsTheAppDoes
import android.app.Application
import androidx.work.Configuration
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import com.amplifyframework.kotlin.auth.Auth
import com.dorsalix.backend.BackendServer
import com.dorsalix.icarus.analytics.di.analyticsModule
import com.dorsalix.icarus.core_common.di.commonModule
import com.dorsalix.icarus.core_database.FlightInfoDao
import com.dorsalix.icarus.core_database.databaseModule
import com.dorsalix.icarus.core_database.models.FlightLogSyncEntity
import com.dorsalix.icarus.core_datastore.DataStoreRepository
import com.dorsalix.icarus.core_datastore.dataStoreModule
import com.dorsalix.icarus.core_models.local.FlightLogSyncStatus
import com.dorsalix.icarus.core_network.ApiInterface
import com.dorsalix.icarus.core_sdk_architecture.flight_logs_summary.FlightLogsSummary
import com.dorsalix.icarus.feature_atlas.AtlasAssetsContentDownloadWorker
import com.dorsalix.icarus.feature_aws.IdentityRepository
import com.dorsalix.icarus.feature_aws.di.moduleAWS
import com.dorsalix.icarus.feature_dji_sdk_v5.manager.DJIKeyManager
import com.dorsalix.icarus.feature_dji_sdk_v5.manager.DJIManager
import com.dorsalix.icarus.feature_team_switch.FlightLogsUseCase
import com.dorsalix.icarus.sdk_dji_v5_impl.SdkExecutorContractImplV5
import com.dorsalix.icarus.sdk_dji_v5_impl.SdkV5DeviceBatteryContractImpl
import com.dorsalix.icarus.sdk_dji_v5_impl.SdkV5DeviceCameraContractImpl
import com.dorsalix.icarus.sdk_dji_v5_impl.SdkV5DeviceConnectionContractImpl
import com.dorsalix.icarus.sdk_dji_v5_impl.SdkV5DeviceTelemetryContractImpl
import com.dorsalix.stubs.drone.Aircraft
import com.dorsalix.stubs.drone.goOnline
import com.dorsalix.stubs.drone.pilotAccounts
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import java.nio.file.Files
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.java.KoinJavaComponent
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.ConscryptMode
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The flight logs list: the aircraft's flight records (the drone stand-in's record folder) and the
 * app's own records, paged and merged with the team's logs on the backend stand-in, through
 * AutoflyFlightLogsRepository built as sdkArchitectureModule builds it.
 */
@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class AutoflyFlightLogsRepositoryTest {

    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * Fixed once per test instance, so every record time and the server's createdAt are relative
     * to the same instant.
     */
    private val now = System.currentTimeMillis()
    private val hour = TimeUnit.HOURS.toMillis(1)
    /**
     * A SupervisorJob on IO is handed to loadPage, so one failing child does not cancel the rest
     * of the scope.
     */
    private val io = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private lateinit var accounts: File
    /**
     * api and repository are set in start, once the server is running.
     */
    private lateinit var api: ApiInterface
    private lateinit var repository: AutoflyFlightLogsRepository
    private lateinit var djiManager: DJIManager
    private lateinit var recordsDir: File

    private inline fun <reified T> get(): T = KoinJavaComponent.get(T::class.java)

    /** A DJI flight record written [age] ms ago, named after its time as the aircraft names it. */
    private fun djiLog(age: Long): File {
        val time = now - age
        // The name follows DJIFlightRecord_yyyy-MM-dd_[HH-mm-ss].txt in the default locale, and
        // the modified time is set to the same instant, so name and file time agree.
        val name = "DJIFlightRecord_" + SimpleDateFormat("yyyy-MM-dd_[HH-mm-ss]", Locale.getDefault()).format(time) + ".txt"
        return recordsDir.resolve(name).apply {
            writeText("record")
            setLastModified(time)
        }
    }

    /** The backend's data file with [names] as the team's uploaded logs, created a minute ago. */
    private fun backendData(vararg names: String): File {
        val data = JsonParser.parseString(File("stubs/backend/example-data.json").readText()).asJsonObject
        // Each name becomes log uploaded-<index> of team-1, created a minute before now, with its
        // s3Path under the team's input folder; index 0 is the first name passed.
        names.forEachIndexed { i, name ->
            data.getAsJsonArray("flightLogs").add(JsonObject().apply {
                addProperty("id", "uploaded-$i")
                addProperty("name", name)
                addProperty("teamId", "team-1")
                addProperty("createdAt", now - 60_000)
                addProperty("s3Path", "input/logs/team-1/$name")
            })
        }
        return File.createTempFile("backend", ".json").apply { writeText(data.toString()) }
    }

    private fun start(vararg uploaded: String) {
        BackendServer.start(backendData(*uploaded), 0)
        // The base URL comes from the autofly.api.url system property; the !! fails here if that
        // property is unset.
        api = Retrofit.Builder().baseUrl(System.getProperty("autofly.api.url")!!)
            .addConverterFactory(GsonConverterFactory.create()).build().create(ApiInterface::class.java)
        runBlocking {
            // The signed-in pilot, cached as the program caches him after GET user/{id}.
            get<DataStoreRepository>().setString("current_user", Gson().toJson(api.getUserById("user-1")))
            get<IdentityRepository>().signIn("pilot@example.com", "Right-Pass-1")
            withTimeout(10_000) { get<IdentityRepository>().isSignedInFlow().first { it } }
        }
        // As sdkArchitectureModule builds it: its own FlightLogsUseCase over the API.
        repository = AutoflyFlightLogsRepository(app, djiManager, get(), FlightLogsUseCase(api), get(), get(), get(), get())
    }

    @Before
    fun setUp() {
        Aircraft.reset()
        startSdkAsTheAppDoes(app)
        goOnline(app)
        accounts = pilotAccounts(Files.createTempFile("accounts", ".json").toFile())
        startKoin {
            androidContext(app)
            // A smaller list than the program's modules: the API is built in start rather than
            // taken from Koin.
            modules(dataStoreModule, databaseModule, analyticsModule, commonModule, moduleAWS)
        }
        // One camera contract is shared by the executor contract and the DJIManager.
        val camera = SdkV5DeviceCameraContractImpl()
        val connection = SdkV5DeviceConnectionContractImpl()
        djiManager = DJIManager(
            DJIKeyManager(), app, SdkV5DeviceTelemetryContractImpl(), connection,
            SdkV5DeviceBatteryContractImpl(), SdkExecutorContractImplV5(camera), camera, get()
        )
        // The connection is reported and the aircraft marked registered and connected before the
        // record folder path is read.
        connection.onDeviceConnectionChange(true)
        Aircraft.registered = true
        Aircraft.connected = true
        // The aircraft's flight record folder, empty.
        recordsDir = File(djiManager.getFlightLogDirPath()!!).apply { deleteRecursively(); mkdirs() }
    }

    @After
    fun tearDown() {
        // Sign-out runs while Koin still provides the IdentityRepository; stopKoin comes after it.
        runBlocking { get<IdentityRepository>().signOut() }
        // Work is cancelled only when a test has initialised WorkManager, as the export test does;
        // result.get() blocks until the cancel is applied.
        if (WorkManager.isInitialized()) WorkManager.getInstance(app).cancelAllWork().result.get()
        stopKoin()
        BackendServer.stop()
        // Clears the accounts property before the accounts file is deleted.
        System.clearProperty(Auth.ACCOUNTS_PROPERTY)
        accounts.delete()
        Aircraft.reset()
    }

    @Test
    fun flightLogsArePagedAndTheUploadedOneIsListedAsSynced() = runBlocking {
        // Twelve records an hour apart, newest first; the newest and the oldest were uploaded to the team.
        val logs = (1..12).map { djiLog(it * hour) }
        start(logs.first().name, logs.last().name)

        // Page 0 holds the 10 newest records, and hasMoreLocalFiles is true with 2 left.
        val first = repository.loadPage(0, io)!!
        assertEquals(logs.take(10).map { it.name }, first.items.map { it.flightLog.name })
        assertTrue(first.hasMoreLocalFiles)
        // The first page, too, takes its sync state from the team's logs on the backend.
        assertEquals(listOf(FlightLogSyncStatus.SYNCED) + List(9) { FlightLogSyncStatus.NOT_SYNCED }, first.items.map { it.syncStatus })
        // The synced item is linked to the server's log; uploaded-0 is the first name passed to
        // start.
        assertEquals("uploaded-0", first.items.first().remoteFlightLog?.id)

        val second = repository.loadPage(1, io)!!
        assertEquals(logs.drop(10).map { it.name }, second.items.map { it.flightLog.name })
        assertFalse(second.hasMoreLocalFiles)
        assertEquals(listOf(FlightLogSyncStatus.NOT_SYNCED, FlightLogSyncStatus.SYNCED), second.items.map { it.syncStatus })
        assertEquals("uploaded-1", second.items.last().remoteFlightLog?.id)

        // A page past the end gives an empty list, not null.
        assertTrue(repository.loadPage(2, io)!!.items.isEmpty())
    }

    @Test
    fun anAppRecordBetweenTwoPagesIsListedOnTheOlderPage() = runBlocking {
        // Twelve records an hour apart; the app's own record is half an hour older than the first page's oldest.
        val logs = (1..12).map { djiLog(it * hour) }
        start()
        val folder = File(app.externalCacheDir, "AutoflyFlightLogs").apply { mkdirs() }
        // The app record is 10.5 hours old: older than the 10th record at 10 hours and newer than
        // the 11th at 11 hours, so it heads page 1.
        val record = File(folder, "AutoflyFlightRecord_1.json").apply { writeText("{}"); setLastModified(now - 10 * hour - hour / 2) }

        // Page 0 stays the 10 newest DJI records; the app record is not pulled into it.
        assertEquals(logs.take(10).map { it.name }, repository.loadPage(0, io)!!.items.map { it.flightLog.name })
        val second = repository.loadPage(1, io)!!
        assertEquals(listOf(record.name) + logs.drop(10).map { it.name }, second.items.map { it.flightLog.name })
    }

    @Test
    fun withoutAnAircraftTheFirstPageListsTheAppsOwnRecordsNewestFirst() = runBlocking {
        djiLog(hour)
        start()
        // connected is set false after start, so the DJI record written earlier is left out of the
        // page.
        Aircraft.connected = false
        val folder = File(app.externalCacheDir, "AutoflyFlightLogs").apply { mkdirs() }
        val older = File(folder, "AutoflyFlightRecord_1.json").apply { writeText("{}"); setLastModified(now - 2 * hour) }
        val newer = File(folder, "AutoflyFlightRecord_2.json").apply { writeText("{}"); setLastModified(now - hour) }
        // notes.txt sits in the same folder but is not listed: the page holds only the two
        // AutoflyFlightRecord files, newer first.
        File(folder, "notes.txt").writeText("not a record")

        val page = repository.loadPage(0, io)!!
        assertEquals(listOf(newer.name, older.name), page.items.map { it.flightLog.name })
        assertFalse(page.hasMoreLocalFiles)
    }

    @Test
    fun autoSyncOffersOnlyRecentRecordsTheTeamHasNotUploaded() = runBlocking {
        val recent = djiLog(hour)
        val uploaded = djiLog(2 * hour)
        djiLog(TimeUnit.DAYS.toMillis(8))
        start(uploaded.name)

        // With a 7-day window, the 8-day record is too old and the 2-hour one was uploaded, which
        // leaves only the 1-hour record.
        assertEquals(listOf(recent.name), repository.getDjiLogsForAutoSync(TimeUnit.DAYS.toMillis(7)).map { it.name })
    }

    @Test
    fun aQueuedExportIsPendingAndAnExportedRecordIsSyncedLocally() = runBlocking {
        val exported = djiLog(hour / 2)
        val queued = djiLog(hour * 3 / 2)
        // Half an hour, an hour and a half and two and a half hours old, so page order is
        // exported, queued, untouched.
        djiLog(hour * 5 / 2)
        start()
        // What the export leaves behind: a synced record in the DB, or its work, queued by log path.
        get<FlightInfoDao>().saveSyncedFlightLog(FlightLogSyncEntity(0, "FlightRecord/${exported.name}", now))
        // WorkManager is initialised only if it is not already, since initialize may run only once
        // per process.
        if (!WorkManager.isInitialized()) WorkManager.initialize(app, Configuration.Builder().build())
        // The unique work name "LogsExportWorker - " plus the record's absolute path is what marks
        // the record as queued; KEEP leaves existing work of that name in place, and result.get()
        // blocks until the enqueue is done.
        WorkManager.getInstance(app).enqueueUniqueWork(
            "LogsExportWorker - ${queued.absolutePath}", ExistingWorkPolicy.KEEP,
            OneTimeWorkRequestBuilder<AtlasAssetsContentDownloadWorker>()
                .setConstraints(Constraints.Builder().setRequiresCharging(true).build()).build()
        ).result.get()

        assertEquals(
            listOf(FlightLogSyncStatus.LOCAL_SYNCED_REMOTE_NOT, FlightLogSyncStatus.PENDING, FlightLogSyncStatus.NOT_SYNCED),
            repository.loadPage(0, io)!!.items.map { it.syncStatus }
        )
        // 3 records in all: 1 pending (the queued one) and 1 synced (the one in the database).
        assertEquals(FlightLogsSummary(total = 3, pending = 1, synced = 1), repository.getSummary())
    }

    @Test
    fun aLogLookedUpByNameComesFromTheBackendOnceThenFromTheLocalDb() = runBlocking {
        start()
        // The first lookup of this name reaches the running server, which holds it as log-1.
        assertEquals("log-1", repository.getLogByName("AutoflyFlightRecord_2023-11-14_22-13-20.json")?.id)
        // With the server stopped, the second lookup still finds log-1, so the first result was
        // kept locally.
        BackendServer.stop()
        assertEquals("log-1", repository.getLogByName("AutoflyFlightRecord_2023-11-14_22-13-20.json")?.id)
    }
}
