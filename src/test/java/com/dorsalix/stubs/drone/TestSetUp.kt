package com.dorsalix.stubs.drone

import android.app.Application
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Environment
import android.os.Process
import android.os.storage.StorageManager
import android.view.Choreographer
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.ui.platform.AndroidUiDispatcher
import androidx.work.WorkManager
import com.amplifyframework.kotlin.auth.Auth
import com.dorsalix.backend.BackendServer
import com.dorsalix.icarus.analytics.di.analyticsModule
import com.dorsalix.icarus.app_dji_v5.di.applicationModule
import com.dorsalix.icarus.app_dji_v5.di.restApiModule
import com.dorsalix.icarus.core_location.locationModule
import com.dorsalix.icarus.core_streaming.streamingModule
import com.dorsalix.icarus.feature_conductor_tracker.conductorTrackerModule
import com.dorsalix.icarus.webrtc.webRTCModule
import com.dorsalix.icarus.core_common.di.commonModule
import com.dorsalix.icarus.core_database.databaseModule
import com.dorsalix.icarus.core_datastore.dataStoreModule
import com.dorsalix.icarus.core_sdk_architecture.di.sdkArchitectureModule
import com.dorsalix.icarus.feature_aws.IdentityRepository
import com.dorsalix.icarus.feature_aws.di.moduleAWS
import com.dorsalix.icarus.feature_dji_sdk_v5.di.managersModuleV5
import com.dorsalix.icarus.feature_logs_export.logsExportModule
import com.dorsalix.icarus.feature_user_config.userConfigModule
import com.dorsalix.icarus.ui_devices.devicesModule
import com.dorsalix.icarus.core_datastore.DataStoreRepository
import com.dorsalix.icarus.core_network.ApiInterface
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import kotlin.coroutines.ContinuationInterceptor
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.workmanager.koin.workManagerFactory
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.java.KoinJavaComponent
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.StorageVolumeBuilder
import org.robolectric.util.ReflectionHelpers

/** The sign-in stand-in's accounts in [file], named to it by its property: the pilot (the backend's user-1), with Right-Pass-1. */
fun pilotAccounts(file: File): File {
    file.writeText("""{"accounts": [{"username": "pilot@example.com", "password": "Right-Pass-1", "identityId": "user-1"}]}""")
    System.setProperty(Auth.ACCOUNTS_PROPERTY, file.path)
    return file
}

/**
 * The backend stand-in on the example data as [edit] changes it, the phone online, and the pilot signed
 * in on it (Koin started), with the pilot, the device and the company cached as the devices screen
 * caches them.
 */
fun signInPilotOnTheBackend(app: Application, edit: (JsonObject) -> Unit = {}) {
    val data = JsonParser.parseString(File("stubs/backend/example-data.json").readText()).asJsonObject.also(edit)
    BackendServer.start(File.createTempFile("backend", ".json").apply { deleteOnExit(); writeText(data.toString()) }, 0)
    goOnline(app)
    pilotAccounts(File.createTempFile("accounts", ".json").apply { deleteOnExit() })
    runBlocking {
        val identity = KoinJavaComponent.get<IdentityRepository>(IdentityRepository::class.java)
        identity.signIn("pilot@example.com", "Right-Pass-1")
        withTimeout(10_000) { identity.isSignedInFlow().first { it } }
        val api = KoinJavaComponent.get<ApiInterface>(ApiInterface::class.java)
        val store = KoinJavaComponent.get<DataStoreRepository>(DataStoreRepository::class.java)
        store.setString("current_user", Gson().toJson(api.getUserById("user-1")))
        store.setString("current_company", Gson().toJson(api.getCompany()))
        store.setString("selected_device_id", "device-1")
    }
}

/** Undoes the pilot's signed-in set-up: signs out, stops Koin and the backend stand-in, forgets its URLs and the accounts file. */
fun signOutAndStop() {
    runBlocking { KoinJavaComponent.get<IdentityRepository>(IdentityRepository::class.java).signOut() }
    stopKoin()
    BackendServer.stop()
    BackendServer.urlProperties.keys.forEach { System.clearProperty(it) }
    System.clearProperty(Auth.ACCOUNTS_PROPERTY)
}

/** Koin with the app's modules the flight logs screen and the logs export worker are built from, WorkManager's factory once. */
fun startFlightLogsKoin(app: Application) {
    startKoin {
        androidContext(app)
        if (!WorkManager.isInitialized()) workManagerFactory()
        modules(
            dataStoreModule, restApiModule, moduleAWS, applicationModule, databaseModule, streamingModule, commonModule,
            devicesModule, sdkArchitectureModule, locationModule, webRTCModule, userConfigModule, analyticsModule,
            logsExportModule, managersModuleV5, conductorTrackerModule,
        )
    }
}

/** KoinStarter sets WorkManager up once per process, as the app does; tests share one process. */
fun resetWorkManager() {
    val impl = Class.forName("androidx.work.impl.WorkManagerImpl")
    listOf("sDelegatedInstance", "sDefaultInstance").forEach { name ->
        impl.getDeclaredField(name).apply { isAccessible = true }.set(null, null)
    }
}

/** An activity to show views in, on a Material theme. */
class MaterialHostActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(com.google.android.material.R.style.Theme_MaterialComponents_DayNight_NoActionBar)
        super.onCreate(savedInstanceState)
    }
}

/** The phone's shared storage as a phone has it: one primary emulated volume, mounted, in [dir]. */
fun phoneStorage(app: Application, dir: File): File {
    val storage = ShadowEnvironment.addExternalDir(dir.absolutePath)
    ShadowEnvironment.setExternalStorageDirectory(storage.toPath())
    shadowOf(app.getSystemService(StorageManager::class.java)).addStorageVolume(StorageVolumeBuilder("emulated;0",
        storage, "Internal shared storage", Process.myUserHandle(), Environment.MEDIA_MOUNTED).setIsPrimary(true).setIsEmulated(true).build())
    return storage
}

/** The user allowing every permission the manifest asks for (Robolectric shows no system dialog). */
fun grantManifestPermissions(app: Application) {
    shadowOf(app).grantPermissions(*app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions.orEmpty())
}

/**
 * Compose's main-thread dispatcher is one per JVM and keeps the Choreographer of the test that first composed; when
 * Robolectric drops the main looper's queue at a test's end while a frame of it is pending, that Choreographer never
 * draws again and no later composition recomposes. Points the dispatcher and its frame clock at this test's
 * Choreographer, with nothing scheduled.
 */
fun resetComposeFrames() {
    val dispatcher = AndroidUiDispatcher.Main[ContinuationInterceptor] as AndroidUiDispatcher
    val choreographer = Choreographer.getInstance()
    ReflectionHelpers.setField(dispatcher, "choreographer", choreographer)
    ReflectionHelpers.setField(dispatcher.frameClock, "choreographer", choreographer)
    ReflectionHelpers.setField(dispatcher, "scheduledFrameDispatch", false)
    ReflectionHelpers.setField(dispatcher, "scheduledTrampolineDispatch", false)
}
