package com.dorsalix.icarus.feature_logs_export

import android.app.Application
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.amplifyframework.kotlin.auth.Auth
import com.amplifyframework.storage.s3.AWSS3StoragePlugin
import com.dorsalix.backend.BackendServer
import com.dorsalix.icarus.analytics.di.analyticsModule
import com.dorsalix.icarus.core_common.di.commonModule
import com.dorsalix.icarus.core_database.FlightInfoDao
import com.dorsalix.icarus.core_database.databaseModule
import com.dorsalix.icarus.core_datastore.dataStoreModule
import com.dorsalix.icarus.core_network.ApiInterface
import com.dorsalix.icarus.core_sdk_architecture.di.sdkArchitectureModule
import com.dorsalix.icarus.feature_aws.AmplifyStarter
import com.dorsalix.icarus.feature_aws.AutoflyIdentityManager
import com.dorsalix.icarus.feature_aws.IdentityRepository
import com.dorsalix.icarus.feature_aws.UploadFileManager
import com.dorsalix.icarus.feature_aws.di.moduleAWS
import com.dorsalix.icarus.feature_dji_sdk_v5.di.managersModuleV5
import com.dorsalix.icarus.feature_user_config.userConfigModule
import com.dorsalix.icarus.ui_devices.devicesModule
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
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.workmanager.koin.workManagerFactory
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.core.qualifier.named
import org.koin.dsl.module
import org.koin.java.KoinJavaComponent
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import org.robolectric.annotation.ConscryptMode
import org.robolectric.shadows.ShadowNetworkCapabilities

/**
 * A flight log exported as the program does it: LogsExportWorker run by WorkManager, built by Koin's
 * WorkManager factory, uploads the file through the storage stand-in under the signed-in user's team
 * and records it as synced.
 */
@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class LogsExportWorkerTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val folder: File = Files.createTempDirectory("logs-export").toFile()
    private val storage = File(folder, "s3")

    private inline fun <reified T> get(): T = KoinJavaComponent.get(T::class.java)

    @Before
    fun setUp() {
        val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork,
            ShadowNetworkCapabilities.newInstance().also {
                shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
                shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            })
        val accounts = File(folder, "accounts.json")
        accounts.writeText("""{"accounts": [{"username": "pilot@example.com", "password": "Right-Pass-1"}]}""")
        System.setProperty(Auth.ACCOUNTS_PROPERTY, accounts.path)
        System.setProperty(AWSS3StoragePlugin.FOLDER_PROPERTY, storage.path)
        AmplifyStarter.init(app)
        startKoin {
            androidContext(app)
            if (!WorkManager.isInitialized()) workManagerFactory()
            modules(
                dataStoreModule, moduleAWS, databaseModule, commonModule, devicesModule,
                sdkArchitectureModule, userConfigModule, analyticsModule, logsExportModule, managersModuleV5,
                // The uploader applicationModule (app_dji_v5) gives under this name, on the same bucket.
                // The API as restApiModule gives it (on the URL the backend stand-in sets when started).
                module {
                    single(named("flightLogs")) { UploadFileManager("autofly-uploads") }
                    single {
                        Retrofit.Builder().baseUrl(System.getProperty("autofly.api.url")!!)
                            .addConverterFactory(GsonConverterFactory.create()).build().create(ApiInterface::class.java)
                    }
                }
            )
        }
    }

    @After
    fun tearDown() {
        runBlocking { get<IdentityRepository>().signOut() }
        stopKoin()
        resetWorkManager()
        BackendServer.stop()
        System.clearProperty(Auth.ACCOUNTS_PROPERTY)
        System.clearProperty(AWSS3StoragePlugin.FOLDER_PROPERTY)
        folder.deleteRecursively()
    }

    // KoinStarter sets WorkManager up once per process, as the app does; tests share one process.
    private fun resetWorkManager() {
        val impl = Class.forName("androidx.work.impl.WorkManagerImpl")
        listOf("sDelegatedInstance", "sDefaultInstance").forEach { name ->
            impl.getDeclaredField(name).apply { isAccessible = true }.set(null, null)
        }
    }

    @Test
    fun theWorkerUploadsTheLogAndRecordsItSynced() {
        runBlocking { get<IdentityRepository>().signIn("pilot@example.com", "Right-Pass-1") }
        // The backend knows the signed-in pilot by the session's identity id (fetched after sign-in).
        val idDeadline = System.currentTimeMillis() + 10_000
        while (AutoflyIdentityManager.identityId == null) {
            check(System.currentTimeMillis() < idDeadline) { "no session after sign-in" }
            Thread.sleep(50)
        }
        val identityId = AutoflyIdentityManager.identityId!!
        val data = File(folder, "backend.json")
        data.writeText(File("stubs/backend/example-data.json").readText().replace("\"user-1\"", "\"$identityId\""))
        BackendServer.start(data, 0)

        val log = File(folder, "AutoflyFlightRecord-1.afl").apply { writeText("time,lat,lon\n0,47.1,8.5\n") }
        LogsExportWorker.startLogsExportWorker(app, log.path)

        val workManager = WorkManager.getInstance(app)
        val end = System.currentTimeMillis() + 30_000
        var state: WorkInfo.State? = null
        while (state?.isFinished != true) {
            check(System.currentTimeMillis() < end) { "export worker did not finish: $state" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
            state = workManager.getWorkInfosForUniqueWork("${LogsExportWorker.TAG} - ${log.path}").get().lastOrNull()?.state
        }
        assertEquals(WorkInfo.State.SUCCEEDED, state)

        // Landed under input/<company>/<team>/<user>/<random>/<name>.
        val landed = storage.walkTopDown().single { it.isFile && it.name == log.name }
        assertArrayEquals(log.readBytes(), landed.readBytes())
        assertEquals("autofly-uploads/input/company-1/team-1/$identityId", landed.parentFile.parentFile.relativeTo(storage).path)
        assertNotNull(runBlocking { get<FlightInfoDao>().getSyncedFlightLogByName(log.path) })
    }
}
