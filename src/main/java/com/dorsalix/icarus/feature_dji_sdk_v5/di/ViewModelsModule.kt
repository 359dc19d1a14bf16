package com.dorsalix.icarus.feature_dji_sdk_v5.di

import com.dorsalix.icarus.core_sdk_architecture.AutoflyDroneViewModel
import com.dorsalix.icarus.core_sdk_architecture.media.AutoflyMediaManager
import com.dorsalix.icarus.core_sdk_architecture.mission.AutoflyBaseMissionsManager
import com.dorsalix.icarus.feature_dji_sdk_v5.viewmodel.CompassCalibrationViewModel
import com.dorsalix.icarus.feature_dji_sdk_v5.viewmodel.DroneViewModel
import com.dorsalix.icarus.feature_dji_sdk_v5.viewmodel.FocusViewModel
import com.dorsalix.icarus.feature_dji_sdk_v5.viewmodel.MissionManager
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
        // Created once, on first request, and shared for the lifetime of the Koin container.
        // Through the bind, a request for AutoflyBaseMissionsManager returns this same instance
        // rather than a second one. Each get() resolves by parameter type, so a missing definition
        // fails only when this is first resolved.
        MissionManager(
            context = get(),
            missionsRepository = get(),
            connectivityObserver = get(),
            waypointManager = get(),
            toastUtils = get(),
            autoflyMissionPreviewManager = get(),
            smartInspectionManager = get(),
            AutoflyDJIManager = get(),
            autoflyFlightTasksManager = get(),
            autoflyMissionUIManager = get(),
            autoflyUserRepository = get(),
            teamsManager = get(),
            lastFlightManager = get(),
            autoflyMissionConfigManager = get(),
            autoflyMissionStatusManager = get(),
            missionRemainingTimeManager = get(),
            autoflyEventsManager = get(),
            turbineConfigManager = get(),
            autoflyMissionHistoryRecorder = get(),
            autoflyFlightPathManager = get(),
            fetchTimeManager = get(),
            elevationsManager = get(),
            autoflyTaskGeofencingManager = get(),
            audioUtil = get(),
            autoflyUserConfigManager = get(),
            dataStoreRepository = get(),
            autoflyFocusManager = get(),
            sdkExecutorContract = get(),
        )
    } bind AutoflyBaseMissionsManager::class

    /**
     * DroneViewModel - also exposed as AutoflyDroneViewModel.
     */
    factory {
        // A factory builds a new DroneViewModel on every resolution, including through the
        // AutoflyDroneViewModel bind, so two callers never share one. The singletons it receives
        // are still shared across all of them.
        DroneViewModel(
            application = get(),
            dataStoreRepository = get(),
            djiManager = get(),
            takeOffManager = get(),
            homeManager = get(),
            batteryManager = get(),
            laserManager = get(),
            obstacleAvoidanceManager = get(),
            autoflyMediaExifManager = get(),
            autoflyUserLocationProvider = get(),
            toastUtils = get(),
            audioUtil = get(),
            autoflyEventsManager = get(),
            autoflyFlightPathManager = get(),
            autoflyZoomManager = get(),
            autoflyUserConfigManager = get(),
            baseMissionsManager = get(),
            autoflyFOVUseCase = get(),
            syncSDKManager = get(),
            autoflyShootPhotoVideoManager = get(),
            topPanelReducer = get(),
            videoReducer = get(),
            topRightPanelReducer = get(),
            sdkDeviceCameraContract = get(),
            sdkExecutorContract = get(),
            autoflyUIManager = get(),
            zoomReducer = get(),
            rightPanelReducer = get(),
            thermalPaletteReducer = get(),
            autoflySpotlightManager = get(),
            autoflyIntelligentFlightManager = get(),
            leftPanelReducer = get(),
            conductorTrackerManager = get(),
            conductorAutopilotExecutor = get(),
        )
    } bind AutoflyDroneViewModel::class

    /**
     * MediaManager (V5) - the SD card bucket manager is resolved by its named qualifier.
     */
    single {
        // The qualifier string must match the name the SD bucket manager was registered under
        // exactly. An unqualified get() does not match a named definition.
        AutoflyMediaManager(
            context = get(),
            autoflyMediaRepository = get(),
            AutoflyDJIManager = get(),
            autoflySyncBucketsManager = get(),
            autoflyDeleteMediaManager = get(),
            autoflySyncSDKManager = get(),
            autoflySyncInternalStorageManager = get(),
            autoflySyncDBManager = get(),
            autoflySdBucketManager = get(named("sdBucketManager")),
            toastUtils = get(),
            autoflyMediaExifManager = get(),
            dataStoreRepository = get(),
            autoflyMediaSnapshotMapper = get(),
            mediaMetadataUseCase = get(),
            autoflyEventsManager = get()
        )
    }

    /**
     * FocusViewModel (V5).
     */
    factory {
        // A new instance on each resolution. With no bind, it resolves only by its concrete type.
        FocusViewModel(
            AutoflyDJIManager = get(),
            autoflyFocusManager = get()
        )
    }

    factory {
        // A new instance on each resolution, resolvable only as CompassCalibrationViewModel.
        CompassCalibrationViewModel(
            AutoflyDJIManager = get(),
            autoflyCompassCalibrationManager = get()
        )
    }
}
