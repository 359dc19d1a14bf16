/*
 * Adds obstacle avoidance and zoom to the shared drone view model lifecycle for SDK v5. onCreate
 * runs the base setup first and then starts both managers. onDestroy stops both managers first and
 * then runs the base teardown, so these two managers are live only between base setup and base
 * teardown. Everything else this view model does comes from AutoflyDroneViewModel, which receives
 * nearly all the constructor dependencies.
 */
package com.dorsalix.icarus.feature_dji_sdk_v5.viewmodel

import android.app.Application

import com.dorsalix.icarus.core_common.AudioUtil
import com.dorsalix.icarus.core_common.LaserManager
import com.dorsalix.icarus.core_common.ToastUtils
import com.dorsalix.icarus.core_common.app_events.AutoflyEventsManager
import com.dorsalix.icarus.core_datastore.DataStoreRepository
import com.dorsalix.icarus.core_location.AutoflyUserLocationProvider
import com.dorsalix.icarus.core_sdk_architecture.AutoflyDroneViewModel
import com.dorsalix.icarus.core_sdk_architecture.AutoflyFOVUseCase
import com.dorsalix.icarus.core_sdk_architecture.AutoflyIntelligentFlightManager
import com.dorsalix.icarus.core_sdk_architecture.AutoflyMediaExifManager
import com.dorsalix.icarus.core_sdk_architecture.AutoflyShootPhotoVideoManager
import com.dorsalix.icarus.core_sdk_architecture.AutoflySpotlightManager
import com.dorsalix.icarus.core_sdk_architecture.AutoflyUIManager
import com.dorsalix.icarus.core_sdk_architecture.AutoflyZoomManager
import com.dorsalix.icarus.core_sdk_architecture.conductor.ConductorAutopilotExecutor
import com.dorsalix.icarus.core_sdk_architecture.flight_path.AutoflyFlightPathManager
import com.dorsalix.icarus.core_sdk_architecture.media.AutoflySyncSDKManager
import com.dorsalix.icarus.core_sdk_architecture.mission.AutoflyBaseMissionsManager
import com.dorsalix.icarus.core_sdk_architecture.reducer.LeftPanelReducer
import com.dorsalix.icarus.core_sdk_architecture.reducer.RightPanelReducer
import com.dorsalix.icarus.core_sdk_architecture.reducer.ThermalPaletteReducer
import com.dorsalix.icarus.core_sdk_architecture.reducer.TopPanelReducer
import com.dorsalix.icarus.core_sdk_architecture.reducer.TopRightPanelReducer
import com.dorsalix.icarus.core_sdk_architecture.reducer.VideoReducer
import com.dorsalix.icarus.core_sdk_architecture.reducer.ZoomReducer
import com.dorsalix.icarus.core_sdk_contracts.SdkDeviceCameraContract
import com.dorsalix.icarus.core_sdk_contracts.SdkExecutorContract
import com.dorsalix.icarus.feature_conductor_tracker.ConductorTrackerManager
import com.dorsalix.icarus.feature_dji_sdk_v5.manager.BatteryManager
import com.dorsalix.icarus.feature_dji_sdk_v5.manager.DJIManager
import com.dorsalix.icarus.feature_dji_sdk_v5.manager.HomeManager
import com.dorsalix.icarus.feature_dji_sdk_v5.manager.ObstacleAvoidanceManager
import com.dorsalix.icarus.feature_dji_sdk_v5.manager.TakeOffManager
import com.dorsalix.icarus.feature_user_config.UserConfigManager

/**
 * SDK v5 binding of AutoflyDroneViewModel. Most dependencies are handed straight to the base
 * class, djiManager among them (read through the base's property). The ones declared as val are
 * also kept here: takeOffManagerV5, homeManager and laserManager are passed on and stay
 * reachable, while obstacleAvoidanceManager and zoomManager are started and stopped by this class
 * itself. The base constructor gets an explicit null in one slot, and this class never passes its
 * own shootPhotoVideoManager to it.
 */
class DroneViewModel(
    val context: Application,
    dataStoreRepository: DataStoreRepository,
    djiManager: DJIManager,
    val takeOffManagerV5: TakeOffManager,
    val homeManager: HomeManager,
    batteryManager: BatteryManager,
    val laserManager: LaserManager,
    val obstacleAvoidanceManager: ObstacleAvoidanceManager,
    exifManager: AutoflyMediaExifManager,
    locationProvider: AutoflyUserLocationProvider,
    toastUtils: ToastUtils,
    audioUtil: AudioUtil,
    eventsManager: AutoflyEventsManager,
    flightPathManager: AutoflyFlightPathManager,
    val zoomManager: AutoflyZoomManager,
    userConfigManager: UserConfigManager,
    missionsManager: AutoflyBaseMissionsManager,
    fovUseCase: AutoflyFOVUseCase,
    sdkSyncManager: AutoflySyncSDKManager<*>,
    shootPhotoVideoManager: AutoflyShootPhotoVideoManager,
    topPanelReducer: TopPanelReducer,
    videoReducer: VideoReducer,
    topRightPanelReducer: TopRightPanelReducer,
    cameraContract: SdkDeviceCameraContract,
    executorContract: SdkExecutorContract,
    uiManager: AutoflyUIManager,
    zoomReducer: ZoomReducer,
    rightPanelReducer: RightPanelReducer,
    thermalPaletteReducer: ThermalPaletteReducer,
    spotlightManager: AutoflySpotlightManager,
    intelligentFlightManager: AutoflyIntelligentFlightManager,
    leftPanelReducer: LeftPanelReducer,
    conductorTrackerManager: ConductorTrackerManager,
    conductorAutopilotExecutor: ConductorAutopilotExecutor
): AutoflyDroneViewModel(
    context,
    djiManager,
    dataStoreRepository,
    takeOffManagerV5,
    homeManager,
    batteryManager,
    laserManager,
    exifManager,
    locationProvider,
    toastUtils,
    null,
    audioUtil,
    eventsManager,
    flightPathManager,
    userConfigManager,
    missionsManager,
    fovUseCase,
    sdkSyncManager,
    topPanelReducer,
    videoReducer,
    topRightPanelReducer,
    cameraContract,
    executorContract,
    uiManager,
    zoomReducer,
    rightPanelReducer,
    thermalPaletteReducer,
    spotlightManager,
    intelligentFlightManager,
    leftPanelReducer,
    conductorTrackerManager,
    conductorAutopilotExecutor
) {

    // Extends the base lifecycle hook. Anything that needs obstacle avoidance or zoom to be
    // running can rely on them only after this override returns, not after super.onCreate() alone.
    override fun onCreate() {
        // Base setup runs first, so whatever it builds from the shared dependencies, such as
        // djiManager, already exists when the two local managers start.
        super.onCreate()

        // obstacleAvoidanceManager is not among the arguments handed to the base constructor.
        // Starting and stopping it therefore happens only in this class, and each init() here is
        // paired with the onDestroy() call below.
        obstacleAvoidanceManager.init()
        // zoomManager is also kept out of the base constructor. Its start call is init() and its
        // stop call is destroy(), not onDestroy(). Keep that pairing if either side is changed.
        zoomManager.init()
    }

    // Teardown mirrors onCreate in reverse. The local managers are stopped first and the base is
    // torn down last, so neither manager keeps running once the shared base state is gone.
    override fun onDestroy() {
        // Runs while the base has not yet cleaned up, so the manager can still reach anything it
        // shares with the base while it stops.
        obstacleAvoidanceManager.onDestroy()
        // Matches zoomManager.init() in onCreate. Leaving it out would keep zoom running after
        // this view model is destroyed.
        zoomManager.destroy()
        // Base teardown runs last, after both managers that belong only to this class have been
        // stopped.
        super.onDestroy()
    }
}
