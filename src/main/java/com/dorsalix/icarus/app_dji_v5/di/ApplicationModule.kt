package com.dorsalix.icarus.app_dji_v5.di

import android.app.Application
import com.dorsalix.icarus.agora.AgoraClient
import com.dorsalix.icarus.app_dji_v5.manager.DrawerSliderActionsExecutorV5
import com.dorsalix.icarus.app_dji_v5.manager.DrawerSliderDataSourceV5
import com.dorsalix.icarus.app_dji_v5.manager.ExifDataSourceV5
import com.dorsalix.icarus.app_dji_v5.manager.FlightDataSourceV5
import com.dorsalix.icarus.app_dji_v5.manager.FlightInspectorV5Impl
import com.dorsalix.icarus.app_dji_v5.manager.GeoidOffsetUtilImplV5
import com.dorsalix.icarus.app_dji_v5.manager.IotActionsExecutorV5
import com.dorsalix.icarus.app_dji_v5.manager.MediaExifManagerV5
import com.dorsalix.icarus.app_dji_v5.manager.StreamDataSourceV5
import com.dorsalix.icarus.app_dji_v5.manager.TelemetryDataProviderImpl
import com.dorsalix.icarus.app_dji_v5.manager.UpdaterV5
import com.dorsalix.icarus.core_common.LaserManager
import com.dorsalix.icarus.core_common.StreamClient
import com.dorsalix.icarus.core_common.telemetry.TelemetryDataProvider
import com.dorsalix.icarus.core_network.use_cases.ApiMediaMetadataUseCase
import com.dorsalix.icarus.core_sdk_architecture.AutoflyExifDataSource
import com.dorsalix.icarus.core_sdk_architecture.AutoflyFlightDataSource
import com.dorsalix.icarus.core_sdk_architecture.AutoflyFlightInspector
import com.dorsalix.icarus.core_sdk_architecture.AutoflyLTEManager
import com.dorsalix.icarus.core_sdk_architecture.AutoflyMediaExifManager
import com.dorsalix.icarus.core_sdk_architecture.AutoflyUpdater
import com.dorsalix.icarus.core_sdk_architecture.BaseIotActionsExecutor
import com.dorsalix.icarus.core_sdk_architecture.utils.GeoidOffsetUtil
import com.dorsalix.icarus.core_streaming.AutoflyBaseStreamManager
import com.dorsalix.icarus.core_streaming.AutoflyStreamDataSource
import com.dorsalix.icarus.feature_aws.UploadFileManager
import com.dorsalix.icarus.feature_dji_sdk_v5.manager.AutoflyLTEManagerV5
import com.dorsalix.icarus.feature_dji_sdk_v5.manager.LaserManagerImpl
import com.dorsalix.icarus.feature_dji_sdk_v5.manager.StreamClientV5
import com.dorsalix.icarus.feature_elevation.GoogleElevationUseCase
import com.dorsalix.icarus.feature_elevation.MapboxElevationUseCase
import com.dorsalix.icarus.ui_drawer.DrawerSliderActionsExecutor
import com.dorsalix.icarus.ui_drawer.DrawerSliderDataSource
import org.koin.core.qualifier.named
import org.koin.dsl.bind
import org.koin.dsl.module

/**
 * Settings of the outside services: like the REST base URLs in restApiModule, each is read from a
 * system property so that runs and tests point them at this machine. AgoraClient refuses an empty app
 * id when it is built, so the Agora app id defaults to a placeholder that names the setting (Agora then
 * fails only when a stream is joined); empty elevation keys leave those services unconfigured.
 */
private fun setting(name: String, default: String): String = System.getProperty(name, default)

/** The S3 bucket that amplifyconfiguration.json names; every uploader writes to it. */
private const val UPLOADS_BUCKET = "autofly-uploads"

/**
 * The app's own bindings: the drone SDK v5 implementations of the architecture's abstract managers
 * and data sources, the stream manager with its clients, the elevation use cases and the S3
 * uploaders under the names their callers ask for.
 */
val applicationModule = module {
    single { UpdaterV5(get<Application>(), get(), get(), get(), get(), get(), get()) } bind AutoflyUpdater::class
    single { FlightInspectorV5Impl(get<Application>(), get(), get(), get(), get(), get()) } bind AutoflyFlightInspector::class
    single { ExifDataSourceV5(get(), get(), get(), get(), get(), get(), get(), get(), get(), get()) } bind AutoflyExifDataSource::class
    single { MediaExifManagerV5(get(), get(), get(), get(), get(), get(), get()) } bind AutoflyMediaExifManager::class
    single { StreamDataSourceV5(get()) } bind AutoflyStreamDataSource::class
    single {
        FlightDataSourceV5(
            get(), get(), get(), get(), get(), get(), get(), get(), get(), get(),
            get(), get(), getOrNull(), get(), get(), get(), get(), get(), get(),
        )
    } bind AutoflyFlightDataSource::class
    single { TelemetryDataProviderImpl(get(), get(), get(), getOrNull(), get(), get()) } bind TelemetryDataProvider::class
    single { IotActionsExecutorV5(get(), get(), get(), get(), get(), get(), get(), get(), get(), get()) } bind BaseIotActionsExecutor::class
    single {
        DrawerSliderActionsExecutorV5(
            get<Application>(), get(), get(), get(), get(), get(), get(), get(), get(), get(),
            get(), get(), get(), get(), get(),
        )
    } bind DrawerSliderActionsExecutor::class
    single {
        DrawerSliderDataSourceV5(
            get(), get(), get(), get(), get(), get(), get(), get(), get(), get(),
            get(), get(), get(), get(), get(),
        )
    } bind DrawerSliderDataSource::class
    single { GeoidOffsetUtilImplV5() } bind GeoidOffsetUtil::class
    single { LaserManagerImpl(get(), get(), get()) } bind LaserManager::class
    single { AutoflyLTEManagerV5(get(), get()) } bind AutoflyLTEManager::class

    single { ApiMediaMetadataUseCase(get()) }
    single { GoogleElevationUseCase(get(), setting("autofly.elevation.google.key", "")) }
    single { MapboxElevationUseCase(get(), setting("autofly.elevation.mapbox.token", "")) }

    // Agora for the real-time stream, the "WhipClient" from webRTCModule for WHIP publishing and
    // push-to-talk, and the drone SDK's own RTMP client.
    single {
        // Both RTMP pushes append the channel or device id to this base, so it ends with "/".
        val rtmpUrl = setting("autofly.rtmp.url", "rtmp://stream.vendor.example/live/")
        AutoflyBaseStreamManager(
            agoraClient = AgoraClient(get<Application>(), setting("autofly.agora.appId", "set-autofly.agora.appId"), rtmpUrl, get()),
            whipClient = get<StreamClient>(named("WhipClient")),
            nativeClient = StreamClientV5(rtmpUrl, get(), get()),
            whipStreamingUrl = setting("autofly.whip.url", "https://whip.vendor.example"),
            streamDataSource = get(),
            streamsCountManager = get(),
            streamingRepository = get(),
            dataStoreRepository = get(),
            userConfigManager = get(),
            eventsManager = get(),
        )
    }

    single(named("mediaType")) { UploadFileManager(UPLOADS_BUCKET) }
    single(named("flightLogs")) { UploadFileManager(UPLOADS_BUCKET) }
    single(named("flightPathRoutes")) { UploadFileManager(UPLOADS_BUCKET) }
    single(named("atlasAsset")) { UploadFileManager(UPLOADS_BUCKET) }
}
