/*
 * Starts the app-wide Koin dependency-injection container as a side effect of constructing
 * KoinStarter. The container gets the given Application as its Android context, logs only errors,
 * is set up to build WorkManager workers, and loads the core, SDK, feature and UI modules listed
 * here. Nothing is returned or stored, and the instances live in Koin's global context.
 */
package com.dorsalix.icarus.app_dji_v5.di

import android.app.Application
import com.dorsalix.icarus.analytics.di.analyticsModule
import com.dorsalix.icarus.core_common.di.commonModule
import com.dorsalix.icarus.core_database.databaseModule
import com.dorsalix.icarus.core_datastore.dataStoreModule
import com.dorsalix.icarus.core_location.locationModule
import com.dorsalix.icarus.core_sdk_architecture.di.sdkArchitectureModule
import com.dorsalix.icarus.core_streaming.streamingModule
import com.dorsalix.icarus.feature_atlas.atlasModule
import com.dorsalix.icarus.feature_aws.di.moduleAWS
import com.dorsalix.icarus.feature_conductor_tracker.conductorTrackerModule
import com.dorsalix.icarus.feature_dji_sdk_v5.di.managersModuleV5
import com.dorsalix.icarus.feature_dji_sdk_v5.di.viewModelsModuleV5
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.di.kmzModule
import com.dorsalix.icarus.feature_firebase.firebaseModule
import com.dorsalix.icarus.feature_logs_export.logsExportModule
import com.dorsalix.icarus.feature_user_config.userConfigModule
import com.dorsalix.icarus.login_flow.view_models.loginFlowModule
import com.dorsalix.icarus.ui_devices.devicesModule
import com.dorsalix.icarus.ui_dialogs.dialogsModule
import com.dorsalix.icarus.ui_drawer.di.drawerSliderModule
import com.dorsalix.icarus.ui_first_fly.firstFlyModule
import com.dorsalix.icarus.ui_freemium.freemiumModule
import com.dorsalix.icarus.ui_internal_files.internalFilesModule
import com.dorsalix.icarus.ui_map.di.autoflyMapModule
import com.dorsalix.icarus.ui_media.di.mediaModule
import com.dorsalix.icarus.ui_remote_id.remoteIdUiModule
import com.dorsalix.icarus.webrtc.webRTCModule
import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.androidLogger
import org.koin.androidx.workmanager.koin.workManagerFactory
import org.koin.core.context.startKoin
import org.koin.core.logger.Level

/**
 * The application is a plain constructor parameter, not a property, so it is only reachable from
 * the init block and is not kept by the instance.
 */
class KoinStarter(application: Application) {
    init {
        // startKoin registers a global container, and Koin refuses to start a second one while one
        // is running, so only one KoinStarter should be created per process.
        startKoin {
            // all Android dependecies of the app
            androidContext(application)
            // Koin Android Logger
            androidLogger(Level.ERROR)

            // Sets Koin as the factory WorkManager uses to create workers, so workers declared in
            // these modules can receive injected dependencies.
            workManagerFactory()

            // restApiModule, applicationModule and viewModelModule have no import, so they come
            // from this same di package, unlike the other modules, which are imported from their
            // own packages.
            modules(
                listOf(
                    dataStoreModule,
                    restApiModule,
                    moduleAWS,
                    applicationModule,
                    loginFlowModule,
                    viewModelModule,
                    databaseModule,
                    streamingModule,
                    dialogsModule,
                    commonModule,
                    devicesModule,
                    freemiumModule,
                    firebaseModule,
                    firstFlyModule,
                    managersModuleV5,
                    viewModelsModuleV5,
                    kmzModule,
                    sdkArchitectureModule,
                    drawerSliderModule,
                    autoflyMapModule,
                    atlasModule,
                    locationModule,
                    mediaModule,
                    logsExportModule,
                    webRTCModule,
                    userConfigModule,
                    analyticsModule,
                    internalFilesModule,
                    remoteIdUiModule,
                    conductorTrackerModule
                )
            )
        }
    }
}
