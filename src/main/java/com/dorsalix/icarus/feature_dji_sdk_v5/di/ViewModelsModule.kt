/*
 * Registers the SDK V5 mission, drone, media, focus and compass-calibration objects in a Koin
 * module, where each get() call resolves a constructor argument by its parameter type from the
 * definitions loaded into the same Koin container. Definitions declared with single yield one
 * shared instance for the container's lifetime, while factory definitions build a new object on
 * every resolution. The bind clauses register a second type for the same definition, so code that
 * asks for the core architecture type receives the V5 implementation. Resolution is lazy, so a
 * missing dependency shows up only when that type is first requested.
 */
package com.dorsalix.icarus.feature_dji_sdk_v5.di

import com.dorsalix.icarus.core_sdk_architecture.AutoflyDroneViewModel
import com.dorsalix.icarus.core_sdk_architecture.media.AutoflyMediaManager
import com.dorsalix.icarus.core_sdk_architecture.mission.AutoflyBaseMissionsManager
import com.dorsalix.icarus.feature_dji_sdk_v5.viewmodel.CompassCalibrationViewModel
import com.dorsalix.icarus.feature_dji_sdk_v5.viewmodel.DroneViewModel
import com.dorsalix.icarus.feature_dji_sdk_v5.viewmodel.FocusViewModel
import com.dorsalix.icarus.feature_dji_sdk_v5.viewmodel.MissionManager
import dji.v5.manager.datacenter.media.MediaFile
import org.koin.core.qualifier.named
import org.koin.dsl.bind
import org.koin.dsl.module

/**
 * Koin DI module for SDK V5 ViewModels and Managers.
 */
val viewModelsModuleV5 = module {

    // ========================================================================
    // ViewModels
    // ========================================================================

    /**
     * MissionManager - also exposed as AutoflyBaseMissionsManager.
     */
    single {
        // Declared as single, so every resolver, whether it asks for MissionManager or
        // AutoflyBaseMissionsManager, shares this one instance and its state. Named arguments keep
        // the wiring independent of the constructor's parameter order.
        MissionManager(
            context = get(),
            missionsRepository = get(),
            networkConnectivityManager = get(),
            waypointManagerV5 = get(),
            toastUtils = get(),
            missionPreviewManager = get(),
            smartInspectionManager = get(),
            djiManager = get(),
            flightTasksManager = get(),
            missionUIManager = get(),
            userRepository = get(),
            teamsManager = get(),
            lastFlightManager = get(),
            configManager = get(),
            statusManager = get(),
            remainingTimeManager = get(),
            eventsManager = get(),
            turbineConfigManager = get(),
            missionHistoryRecorder = get(),
            flightPathManager = get(),
            fetchTimeManager = get(),
            elevationsManager = get(),
            taskGeofenceManager = get(),
            audioUtil = get(),
            userConfigManager = get(),
            dataStoreRepository = get(),
            focusManager = get(),
            executorContract = get(),
        )
    } bind AutoflyBaseMissionsManager::class

    /**
     * DroneViewModel - also exposed as AutoflyDroneViewModel.
     */
    factory {
        // A factory, so each request builds a new DroneViewModel with its own state, while any
        // single-scoped dependency it receives is shared among all those instances.
        DroneViewModel(
            context = get(),
            dataStoreRepository = get(),
            djiManager = get(),
            takeOffManagerV5 = get(),
            homeManager = get(),
            batteryManager = get(),
            laserManager = get(),
            obstacleAvoidanceManager = get(),
            exifManager = get(),
            locationProvider = get(),
            toastUtils = get(),
            audioUtil = get(),
            eventsManager = get(),
            flightPathManager = get(),
            zoomManager = get(),
            userConfigManager = get(),
            missionsManager = get(),
            fovUseCase = get(),
            sdkSyncManager = get(),
            shootPhotoVideoManager = get(),
            topPanelReducer = get(),
            videoReducer = get(),
            topRightPanelReducer = get(),
            cameraContract = get(),
            executorContract = get(),
            uiManager = get(),
            zoomReducer = get(),
            rightPanelReducer = get(),
            thermalPaletteReducer = get(),
            spotlightManager = get(),
            intelligentFlightManager = get(),
            leftPanelReducer = get(),
            conductorTrackerManager = get(),
            conductorAutopilotExecutor = get(),
        )
    } bind AutoflyDroneViewModel::class

    /**
     * MediaManager (V5) - the SD card bucket manager is resolved by its named qualifier.
     */
    single {
        // Koin keys definitions by erased class, so this is found as AutoflyMediaManager
        // regardless of the MediaFile type argument. Only sdBucketsManager uses a qualifier, so a
        // definition of that type without the sdBucketManager name would not satisfy it.
        AutoflyMediaManager<MediaFile>(
            context = get(),
            mediaRepository = get(),
            djiManager = get(),
            bucketsManager = get(),
            deleteManager = get(),
            sdkManager = get(),
            internalStorageManager = get(),
            dbManager = get(),
            sdBucketsManager = get(named("sdBucketManager")),
            toastUtils = get(),
            mediaExifManager = get(),
            dataStoreRepository = get(),
            snapshotMapper = get(),
            metadataDb = get(),
            eventsManager = get()
        )
    }

    /**
     * FocusViewModel (V5).
     */
    factory {
        // Each resolution gets a fresh instance built from just the DJI manager and the focus
        // manager.
        FocusViewModel(
            djiManager = get(),
            focusManager = get()
        )
    }

    // Also factory-scoped, so each resolution gets a new view model and nothing it holds is shared
    // with earlier instances.
    factory {
        CompassCalibrationViewModel(
            djiManager = get(),
            compassCalibrationManager = get()
        )
    }
}
