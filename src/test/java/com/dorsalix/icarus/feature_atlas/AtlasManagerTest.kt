/*
 * Runs the atlas manager and view model against a local backend server fed with a copy of the
 * example data. The atlas and API URLs are read from system properties and set after the server
 * starts. Koin is started with the program's data, database, analytics, common and atlas modules,
 * with WorkManager built through Koin's factory so the content worker gets its dependencies. The
 * signed-in user is then stored the way the program stores it. Both tests poll the main looper
 * until the download worker has stored the asset's GeoJSON.
 */
package com.dorsalix.icarus.feature_atlas

import android.app.Application
import android.os.Looper
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.dorsalix.backend.BackendServer
import com.dorsalix.icarus.analytics.di.analyticsModule
import com.dorsalix.icarus.core_common.di.commonModule
import com.dorsalix.icarus.core_database.databaseModule
import com.dorsalix.icarus.core_datastore.DataStoreRepository
import com.dorsalix.icarus.core_datastore.dataStoreModule
import com.dorsalix.icarus.core_common.helpers.FileHelper
import com.dorsalix.icarus.core_models.local.CacheDataStatus
import com.dorsalix.icarus.core_models.local.DataFetchStatus
import com.dorsalix.icarus.core_network.ApiInterface
import com.dorsalix.icarus.core_sdk_architecture.fetch_time.FetchTimeManager
import com.dorsalix.icarus.core_sdk_architecture.fetch_time.FetchTimeManagerImpl
import com.dorsalix.icarus.ui_map.fullscreen_settings.AtlasViewModel
import com.dorsalix.icarus.ui_map.models.AtlasModel
import com.dorsalix.stubs.drone.goOnline
import com.google.gson.Gson
import com.mapbox.geojson.Polygon
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.workmanager.koin.workManagerFactory
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.koin.java.KoinJavaComponent
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.io.File

/**
 * Atlas assets against the backend stand-in: listed from GET atlas/asset, their GeoJSON downloaded by
 * the content worker (built by Koin's WorkManager factory) and read back as a feature collection.
 */
@RunWith(RobolectricTestRunner::class)
class AtlasManagerTest {

    private val app: Application = RuntimeEnvironment.getApplication()

    /**
     * Resolves any Koin binding by its reified type, so the tests need no class literals.
     */
    private inline fun <reified T> get(): T = KoinJavaComponent.get(T::class.java)

    @Before
    fun setUp() {
        goOnline(app, wifi = false)
        // The server is given a temporary copy, so the file under stubs is only ever read.
        val data = File.createTempFile("backend", ".json").apply {
            writeText(File("stubs/backend/example-data.json").readText())
        }
        BackendServer.start(data, 0)
        // The atlas URLs are read when AtlasConfig is first used; point them at the stand-in.
        AtlasConfig.ATLAS_API_BASE_URL = System.getProperty("autofly.atlas.files.url")!!
        AtlasConfig.ATLAS_MODELS_URL = System.getProperty("autofly.atlas.models.url")!!
        val api = Retrofit.Builder().baseUrl(System.getProperty("autofly.api.url")!!)
            .addConverterFactory(GsonConverterFactory.create()).build().create(ApiInterface::class.java)
        startKoin {
            androidContext(app)
            // Guarded because WorkManager can be initialized only once per process; a later test
            // in the same process skips the factory and reuses the existing instance.
            if (!WorkManager.isInitialized()) workManagerFactory()
            modules(
                dataStoreModule, databaseModule, analyticsModule, commonModule, atlasModule,
                module {
                    single { api }
                    single<FetchTimeManager> { FetchTimeManagerImpl(get()) }
                }
            )
        }
        // The signed-in user as the program caches it after GET user/{id}.
        runBlocking {
            // The user is fetched through the same API and serialized with Gson under
            // current_user, so the managers find a signed-in user.
            get<DataStoreRepository>().setString("current_user", Gson().toJson(api.getUserById("user-1")))
        }
    }

    @After
    fun tearDown() {
        stopKoin()
        // Stopped after Koin, so nothing built by Koin still reaches the server once it is gone.
        BackendServer.stop()
    }

    /**
     * Idles the main looper on each pass, then reads the last run of the unique work named after
     * the worker class. Returns as soon as that run is finished (succeeded, failed or cancelled),
     * or fails after 20 s.
     */
    private fun awaitContentWorker(): WorkInfo.State {
        val workManager = WorkManager.getInstance(app)
        val deadline = System.currentTimeMillis() + 20_000
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            val state = workManager.getWorkInfosForUniqueWork(AtlasAssetsContentDownloadWorker::class.java.simpleName)
                .get().lastOrNull()?.state
            if (state != null && state.isFinished) return state
            Thread.sleep(50)
        }
        error("content worker did not finish")
    }

    @Test
    fun assetsAreListedDownloadedAndReadBackAsFeatureCollection() = runBlocking {
        val manager = get<AtlasManager>()

        val listed = manager.loadAssets()
        assertEquals(listOf("asset-1"), listed.map { it.atlasAssetDTO.id })
        // Not stored yet: the content worker was started for the new asset.
        assertEquals(DataFetchStatus.LOADING, listed.single().dataStatus)

        // Asserting SUCCEEDED rather than any finished state makes a failed download fail the test
        // here.
        assertEquals(WorkInfo.State.SUCCEEDED, awaitContentWorker())
        assertTrue(File(app.filesDir, "atlas_assets/asset-1.geojson").length() > 0)

        val collection = manager.getAssetFeatureCollection("asset-1")!!
        val feature = collection.features()!!.single()
        assertEquals("Site", feature.getStringProperty("name"))
        // A GeoJSON ring repeats its first position at the end, so 5 positions make a
        // four-cornered polygon.
        assertEquals(5, (feature.geometry() as Polygon).coordinates()[0].size)

        // Stored now: a second listing comes from the database with the file in place.
        assertEquals(DataFetchStatus.SUCCESS, manager.loadAssets().single().dataStatus)
        // An id neither stored nor served gives no collection.
        assertNull(manager.getAssetFeatureCollection("missing"))
    }

    @Test
    fun anAssetInAFolderTakesItsSizeOnceTheContentWorkerStoresIt() {
        // The view model is built on the AtlasManager from Koin. Its listeners are set up before
        // the assets are loaded.
        val viewModel = AtlasViewModel(get())
        viewModel.initListeners()
        viewModel.loadAssets()
        // Yields null unless the list holds exactly one folder containing exactly one asset, so a
        // list that is still empty keeps the loop waiting instead of throwing.
        val asset = { ((viewModel.atlasAssets.value?.single() as? AtlasModel.AtlasFolder)?.atlasAssets?.single())?.atlasAssetUI }
        val deadline = System.currentTimeMillis() + 20_000
        // asset-1 sits in the "Sites" folder; it is listed as loading, then stored by the worker.
        while (asset()?.dataStatus != DataFetchStatus.SUCCESS) {
            check(System.currentTimeMillis() < deadline) { "asset not stored: ${asset()}" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        assertEquals(CacheDataStatus.CACHED_FETCHING_SUCCEED, viewModel.dataStatus)
        // The size shown must be exactly the FileHelper formatting of the file the worker stored.
        assertEquals(FileHelper.sizeFormatted(File(app.filesDir, "atlas_assets/asset-1.geojson")), asset()!!.sizeFormatted)
    }
}
