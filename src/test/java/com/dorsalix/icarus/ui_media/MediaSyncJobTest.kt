package com.dorsalix.icarus.ui_media

import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.os.Looper
import android.view.View
import androidx.core.os.bundleOf
import com.amplifyframework.storage.s3.AWSS3StoragePlugin
import com.dorsalix.backend.BackendServer
import com.dorsalix.icarus.analytics.di.analyticsModule
import com.dorsalix.icarus.app_dji_v5.di.applicationModule
import com.dorsalix.icarus.app_dji_v5.di.restApiModule
import com.dorsalix.icarus.app_dji_v5.di.viewModelModule
import com.dorsalix.icarus.core_common.di.commonModule
import com.dorsalix.icarus.core_database.databaseModule
import com.dorsalix.icarus.core_datastore.DataStoreRepository
import com.dorsalix.icarus.core_datastore.dataStoreModule
import com.dorsalix.icarus.core_location.locationModule
import com.dorsalix.icarus.core_models.local.SyncMode
import com.dorsalix.icarus.core_models.rest.CreateFolderBody
import com.dorsalix.icarus.core_network.ApiInterface
import com.dorsalix.icarus.core_sdk_architecture.CompanyRepository
import com.dorsalix.icarus.core_sdk_architecture.AutoflySDKRegisterManager
import com.dorsalix.icarus.core_sdk_architecture.DevicesRepository
import com.dorsalix.icarus.core_sdk_architecture.di.sdkArchitectureModule
import com.dorsalix.icarus.core_sdk_architecture.media.AutoflyMediaManager
import com.dorsalix.icarus.core_sdk_architecture.media.AutoflyMediaRepository
import com.dorsalix.icarus.core_sdk_architecture.media.AutoflySyncDBManager
import com.dorsalix.icarus.core_sdk_architecture.media.models.AutoflyMediaType
import com.dorsalix.icarus.core_sdk_architecture.media.models.SyncStep
import com.dorsalix.icarus.core_streaming.streamingModule
import com.dorsalix.icarus.feature_aws.AmplifyStarter
import com.dorsalix.icarus.feature_aws.IdentityRepository
import com.dorsalix.icarus.feature_aws.di.moduleAWS
import com.dorsalix.icarus.feature_conductor_tracker.conductorTrackerModule
import com.dorsalix.icarus.feature_dji_sdk_v5.di.managersModuleV5
import com.dorsalix.icarus.feature_dji_sdk_v5.di.viewModelsModuleV5
import com.dorsalix.icarus.feature_user_config.userConfigModule
import com.dorsalix.icarus.ui_devices.devicesModule
import com.dorsalix.icarus.ui_media.databinding.ItemMediaDirectoryBinding
import com.dorsalix.icarus.ui_media.di.mediaModule
import com.dorsalix.icarus.webrtc.webRTCModule
import com.dorsalix.stubs.drone.Aircraft
import com.dorsalix.stubs.drone.MaterialHostActivity
import com.dorsalix.stubs.drone.goOnline
import com.dorsalix.stubs.drone.phoneStorage
import com.dorsalix.stubs.drone.pilotAccounts
import com.dorsalix.stubs.drone.signOutAndStop
import com.dorsalix.stubs.drone.startSdkAsTheAppDoes
import com.google.gson.Gson
import java.io.File
import java.nio.file.Files
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.java.KoinJavaComponent
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * Media sync of a card folder as the media screen starts it: the name the pilot confirms, the
 * selected folder prepared by the media manager, SyncMediaService uploading it through the
 * repository and UploadMediaManagerImpl, with the modules the program starts (KoinStarter), on the
 * backend stand-in and the S3 stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class MediaSyncJobTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val folder: File = Files.createTempDirectory("media-sync").toFile()
    // Amplify is configured once a JVM, so the storage stand-in keeps the first test's folder: one for all tests.
    private val storage = File(System.getProperty("java.io.tmpdir"), "media-sync-s3").apply { deleteRecursively() }

    private inline fun <reified T> get(): T = KoinJavaComponent.get(T::class.java)
    private val repository: AutoflyMediaRepository<*> by lazy { get() }

    @Before
    fun setUp() {
        Aircraft.reset()
        startSdkAsTheAppDoes(app)
        goOnline(app)
        pilotAccounts(File(folder, "accounts.json"))
        System.setProperty(AWSS3StoragePlugin.FOLDER_PROPERTY, storage.path)
        AmplifyStarter.init(app)
        startKoin {
            androidContext(app)
            modules(
                dataStoreModule, restApiModule, moduleAWS, applicationModule, databaseModule, streamingModule,
                commonModule, devicesModule, managersModuleV5, viewModelsModuleV5, sdkArchitectureModule,
                locationModule, mediaModule, webRTCModule, userConfigModule, analyticsModule, conductorTrackerModule, viewModelModule,
            )
        }
        runBlocking {
            get<IdentityRepository>().signIn("pilot@example.com", "Right-Pass-1")
            withTimeout(10_000) { get<IdentityRepository>().isSignedInFlow().first { it } }
            BackendServer.start(File("stubs/backend/example-data.json"), 0)
            // The pilot, his company and his devices (the first selected), cached as the program caches them.
            get<DataStoreRepository>().setString("current_user", Gson().toJson(get<ApiInterface>().getUserById("user-1")))
            get<CompanyRepository>().loadCompanySuspend(force = true)
            get<DevicesRepository>().loadDevicesAndSaveToDB()
        }
    }

    @After
    fun tearDown() {
        signOutAndStop()
        System.clearProperty(AWSS3StoragePlugin.FOLDER_PROPERTY)
        folder.deleteRecursively()
        Aircraft.reset()
    }

    private val card = File(folder, "DCIM/100MEDIA")
    private val end = System.currentTimeMillis() + 90_000

    private val finished: (before: SyncStep, service: SyncMediaService) -> Boolean = { before, _ ->
        !repository.syncStatus.isSyncing && repository.syncStepFlow.value.let { it !== before && it is SyncStep.Finished }
    }

    /** The name dialog's confirm, then what StartSyncObserver does with the selected folder, until [done]. */
    private fun sync(done: (before: SyncStep, service: SyncMediaService) -> Boolean = finished): SyncMediaService {
        val manager = KoinJavaComponent.get<AutoflyMediaManager<*>>(AutoflyMediaManager::class.java)
        manager.initType(AutoflyMediaType.FILE)
        val before = repository.syncStepFlow.value
        repository.folderNameAccepted("Bridge inspection")
        assertNull(runBlocking { manager.prepareToStartMediaService(false, listOf(card)) })
        assertTrue(SyncMediaService.start(app, SyncMode.ALL, false, manager.mediaType))
        return runService(before, done)
    }

    /** The sync service the app started, run until [done]. */
    private fun runService(before: SyncStep, done: (before: SyncStep, service: SyncMediaService) -> Boolean = finished): SyncMediaService {
        val controller = Robolectric.buildService(SyncMediaService::class.java, shadowOf(app).nextStartedService)
            .create().startCommand(0, 1)
        val service = controller.get()
        while (!done(before, service)) {
            check(System.currentTimeMillis() < end) { "sync did not finish: ${repository.syncStepFlow.value} ${repository.syncStatus}" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        shadowOf(Looper.getMainLooper()).idle()
        // the system ends a service that stopped itself
        if (shadowOf(service).isStoppedBySelf) controller.destroy()
        return service
    }

    private fun notificationTexts(extra: String = Notification.EXTRA_TEXT) =
        shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.map { it.extras.getCharSequence(extra)?.toString() }

    @Test
    fun aSelectedCardFolderIsUploadedIntoTheLibraryFolderThePilotNamed() {
        card.mkdirs()
        val photo = File(card, "DJI_20240501103000_0001_V.JPG").apply { writeBytes(ByteArray(200_000) { it.toByte() }) }
        val service = sync()
        val result = (repository.syncStepFlow.value as SyncStep.Finished).syncResult
        assertEquals(listOf(photo.path), result.syncedFiles.map { it.file?.path })

        // The backend holds the named folder with the card folder below it (asking for them again
        // gives the same ones), and the photo landed in the bucket under their ids.
        val api: ApiInterface = get()
        val named = runBlocking { api.createUploadFolder(CreateFolderBody("Bridge inspection", "company-1")) }
        val sub = runBlocking { api.createUploadFolder(CreateFolderBody("100MEDIA", "company-1", named.id, "/${named.id}")) }
        val landed = storage.walkTopDown().single { it.isFile }
        assertArrayEquals(photo.readBytes(), landed.readBytes())
        assertEquals("autofly-uploads/${named.id}/${sub.id}/${photo.name}", landed.relativeTo(storage).path)
        // The photo counts as synced where the folder list looks.
        val synced = { runBlocking { get<AutoflySyncDBManager>().countSyncedFiles(listOf(photo)) } }
        while (synced() != (1 to 1)) {
            check(System.currentTimeMillis() < end) { "photo not recorded as synced: ${synced()}" }
            Thread.sleep(50)
        }
        // The service told of the finished sync and stopped itself.
        assertTrue(notificationTexts().toString(), app.getString(R.string.syncing_success) in notificationTexts())
        assertTrue(shadowOf(service).isStoppedBySelf)
        // Syncing the folder again uploads nothing: the photo is synced already, as the name dialog says.
        landed.delete()
        sync()
        assertEquals(emptyList<Any>(), (repository.syncStepFlow.value as SyncStep.Finished).syncResult.syncedFiles)
        assertTrue(storage.walkTopDown().none { it.isFile })
    }

    @Test
    fun aPhoneFolderOnTheMediaScreenOpenedFromTheDevicesHomeIsUploaded() {
        val camera = File(phoneStorage(app, File(folder, "phone")), "DCIM/Camera").apply { mkdirs() }
        val photos = (1..2).map { File(camera, "IMG_000$it.jpg").apply { writeBytes(ByteArray(1000) { _ -> it.toByte() }) } }
        // The media screen as the devices home's "Upload media" opens it, with its "type" argument
        val screen = openMediaScreen(AutoflyMediaType.FILE)
        shadowOf(Looper.getMainLooper()).idle()
        while (screen.directoryPickerViewModel.directoriesFlow.value.files.isEmpty()) {
            check(System.currentTimeMillis() < end) { "the phone's folders were not listed" }
            shadowOf(Looper.getMainLooper()).idle()
        }
        syncNamed("Bridge inspection")
        val landed = storage.walkTopDown().filter { it.isFile }.toList()
        assertEquals(photos.map { it.name }.toSet(), landed.map { it.name }.toSet())
        // under the library folder the pilot named, as the backend holds it
        val named = runBlocking { get<ApiInterface>().createUploadFolder(CreateFolderBody("Bridge inspection", "company-1")) }
        assertTrue(landed.all { it.relativeTo(storage).path.startsWith("autofly-uploads/${named.id}/") })
    }

    /** The media screen of a phone with one storage, once its [folders] are listed with their sync state. */
    private fun phoneMediaScreen(vararg folders: String): MediaFragment {
        val phone = phoneStorage(app, File(folder, "phone"))
        folders.forEach { File(phone, "$it/IMG_0001.jpg").apply { parentFile!!.mkdirs() }.writeBytes(ByteArray(1000)) }
        val screen = openMediaScreen(AutoflyMediaType.FILE)
        while (screen.directoryPickerViewModel.directoriesFlow.value.files.let { it.size < folders.size || it.any { f -> f.syncStatus == null } }) {
            check(System.currentTimeMillis() < end) { "the phone's folders were not listed" }
            shadowOf(Looper.getMainLooper()).idle()
        }
        shadowOf(Looper.getMainLooper()).idle()
        return screen
    }

    @Test
    fun aPhoneWithOneStorageOffersToSyncItsFolders() {
        assertEquals(View.VISIBLE, phoneMediaScreen("DCIM").binding.syncButtonGroup.visibility)
    }

    @Test
    fun aFolderPickedOnTheMediaScreenIsTickedUntilItIsUnpicked() {
        val screen = phoneMediaScreen("DCIM")
        val list = screen.binding.directories
        fun row(): ItemMediaDirectoryBinding {
            shadowOf(Looper.getMainLooper()).idle()
            list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY))
            list.layout(0, 0, 800, 400)
            return ItemMediaDirectoryBinding.bind(list.getChildAt(0))
        }
        // A long press picks the folder; a tap unpicks it, and so does "deselect all".
        for (unpick in listOf({ row().container.performClick() }, { screen.binding.deselectAllFolders.performClick() })) {
            row().container.performLongClick()
            assertEquals(View.VISIBLE, row().checkbox.visibility)
            unpick()
            assertEquals(View.GONE, row().checkbox.visibility)
        }
    }

    @Test
    fun theDroneCardOnTheMediaScreenOpenedFromTheDrawerIsListedAndUploaded() {
        // The example aircraft, two photos on its card, behind a registration the test sets, linked as the
        // program links it (MainActivity's register view model starts the SDK through the register manager)
        Aircraft.loadFile(File("stubs/robolectric/aircraft.example.json"))
        Aircraft.registered = true
        get<AutoflySDKRegisterManager>().apply { init(); connectSDK() }
        val names = setOf("DJI_0001.JPG", "DJI_0002.JPG")
        // The media screen as the flight screen's drawer opens it ("Sessions"), with the drone's type
        val screen = openMediaScreen(AutoflyMediaType.DJI_V5)
        while (screen.mediaManager.localSessions.flatMap { it.files }.map { it.name }.toSet() != names) {
            check(System.currentTimeMillis() < end) { "the card's files were not listed: ${screen.mediaManager.listModelsFlow.value}" }
            shadowOf(Looper.getMainLooper()).idle()
        }
        syncNamed("Bridge inspection")
        assertEquals(names, storage.walkTopDown().filter { it.isFile }.map { it.name }.toSet())
    }

    @Test
    fun aSyncThatCannotReachTheBackendEndsWithTheErrorNotification() {
        File(card.apply { mkdirs() }, "DJI_0002.JPG").writeBytes(ByteArray(1000))
        BackendServer.stop()
        sync { _, service -> shadowOf(service).isStoppedBySelf }
        assertTrue(notificationTexts().toString(), app.getString(R.string.sync_failed) in notificationTexts(Notification.EXTRA_TITLE))
        assertTrue(storage.walkTopDown().none { it.isFile })
    }

    /** The media screen with its "type" argument, as the devices home and the flight screen's drawer open it. */
    private fun openMediaScreen(type: AutoflyMediaType): MediaFragment {
        val activity = Robolectric.buildActivity(MaterialHostActivity::class.java).setup().get()
        val screen = MediaFragment().apply { arguments = bundleOf("type" to type.ordinal) }
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, screen).commitNow()
        return screen
    }

    /** The pilot confirms the sync folder's [name]; the sync service the app starts then runs. */
    private fun syncNamed(name: String) {
        val before = repository.syncStepFlow.value
        repository.folderNameAccepted(name)
        while (shadowOf(app).peekNextStartedService() == null) {
            check(System.currentTimeMillis() < end) { "no sync started: ${ShadowToast.getTextOfLatestToast()}" }
            shadowOf(Looper.getMainLooper()).idle()
        }
        runService(before)
    }
}
