/*
 * Registers the v5 implementations of the app's drone abstractions in one Koin module, so that
 * consumers ask for an interface such as AutoflyGimbalManager and receive the class built here.
 * Most entries are `single` definitions with a `bind`, so the concrete class and its interface
 * resolve to one shared instance. Constructor arguments come from `get()`, which Koin resolves by
 * parameter type when the definition is first requested, so the order of declarations here does
 * not matter. A few entries use `factory` or `getOrNull()` instead, which changes their lifetime
 * or makes a dependency optional.
 */
package com.dorsalix.icarus.feature_dji_sdk_v5.di

import com.dorsalix.icarus.core_common.ToastUtils
import com.dorsalix.icarus.core_sdk_architecture.AutoflyArucoManager
import com.dorsalix.icarus.core_sdk_architecture.AutoflyBatteryManager
import com.dorsalix.icarus.core_sdk_architecture.AutoflyDJIManager
import com.dorsalix.icarus.core_sdk_architecture.AutoflyFocusManager
import com.dorsalix.icarus.core_sdk_architecture.AutoflyGimbalManager
import com.dorsalix.icarus.core_sdk_architecture.AutoflyGoHomeManager
import com.dorsalix.icarus.core_sdk_architecture.AutoflyHardwareManager
import com.dorsalix.icarus.core_sdk_architecture.AutoflyIntelligentFlightDataProvider
import com.dorsalix.icarus.core_sdk_architecture.AutoflyMovementManager
import com.dorsalix.icarus.core_sdk_architecture.AutoflyObstacleAvoidanceManager
import com.dorsalix.icarus.core_sdk_architecture.AutoflyPOIDataProvider
import com.dorsalix.icarus.core_sdk_architecture.AutoflyPairingManager
import com.dorsalix.icarus.core_sdk_architecture.AutoflyRCButtonsMappingManager
import com.dorsalix.icarus.core_sdk_architecture.AutoflySDKRegisterManager
import com.dorsalix.icarus.core_sdk_architecture.AutoflySpotlightDataProvider
import com.dorsalix.icarus.core_sdk_architecture.AutoflyTakeOffManager
import com.dorsalix.icarus.core_sdk_architecture.AutoflyZoomManager
import com.dorsalix.icarus.core_sdk_architecture.camera_settings.AutoflyCameraSettingsDataSource
import com.dorsalix.icarus.core_sdk_architecture.device_health.AutoflyDeviceHealthDataSource
import com.dorsalix.icarus.core_sdk_architecture.flight_logs_repo.AutoflyFlightLogsManager
import com.dorsalix.icarus.core_sdk_architecture.media.AutoflyDeleteMediaManager
import com.dorsalix.icarus.core_sdk_architecture.media.AutoflyDownloadMediaManager
import com.dorsalix.icarus.core_sdk_architecture.media.AutoflyMediaRepository
import com.dorsalix.icarus.core_sdk_architecture.media.AutoflyMediaSnapshotMapper
import com.dorsalix.icarus.core_sdk_architecture.media.AutoflySyncBucketsManager
import com.dorsalix.icarus.core_sdk_architecture.media.AutoflySyncSDKManager
import com.dorsalix.icarus.core_sdk_architecture.media.AutoflyUploadMediaManager
import com.dorsalix.icarus.core_sdk_architecture.media.folder_creation.AutoflyNewSDFolderUseCase
import com.dorsalix.icarus.core_sdk_architecture.media.video.AutoflyVideoPlayer
import com.dorsalix.icarus.core_sdk_architecture.megaphone.AutoflyMegaphoneContract
import com.dorsalix.icarus.core_sdk_architecture.mission.AutoflyBaseWaypointManager
import com.dorsalix.icarus.core_sdk_architecture.pre_flight_check.AutoflyPreFlightCheckDataSource
import com.dorsalix.icarus.core_sdk_contracts.SdkDeviceBatteryContract
import com.dorsalix.icarus.core_sdk_contracts.SdkDeviceCameraContract
import com.dorsalix.icarus.core_sdk_contracts.SdkDeviceConnectionContract
import com.dorsalix.icarus.core_sdk_contracts.SdkDeviceGimbalContract
import com.dorsalix.icarus.core_sdk_contracts.SdkDeviceTelemetryContract
import com.dorsalix.icarus.core_sdk_contracts.SdkExecutorContract
import com.dorsalix.icarus.core_sdk_contracts.SdkRemoteIdContract
import com.dorsalix.icarus.feature_dji_sdk_v5.manager.ActionsManagerV5
import com.dorsalix.icarus.feature_dji_sdk_v5.manager.ArucoManagerV5
import com.dorsalix.icarus.feature_dji_sdk_v5.manager.AutoflyCameraSettingsDataSourceV5
import com.dorsalix.icarus.feature_dji_sdk_v5.manager.AutoflyDeviceHealthDataSourceV5
import com.dorsalix.icarus.feature_dji_sdk_v5.manager.AutoflyPreFlightDataSourceV5
import com.dorsalix.icarus.feature_dji_sdk_v5.manager.BatteryManager
import com.dorsalix.icarus.feature_dji_sdk_v5.manager.CompassCalibrationManager
import com.dorsalix.icarus.feature_dji_sdk_v5.manager.CustomizeButtonsManager
import com.dorsalix.icarus.feature_dji_sdk_v5.manager.DJIKeyManager
import com.dorsalix.icarus.feature_dji_sdk_v5.manager.DJIManager
import com.dorsalix.icarus.feature_dji_sdk_v5.manager.FlightLogsManagerImplV5
import com.dorsalix.icarus.feature_dji_sdk_v5.manager.FocusManager
import com.dorsalix.icarus.feature_dji_sdk_v5.manager.GimbalManager
import com.dorsalix.icarus.feature_dji_sdk_v5.manager.HardwareManagerV5
import com.dorsalix.icarus.feature_dji_sdk_v5.manager.HomeManager
import com.dorsalix.icarus.feature_dji_sdk_v5.manager.IntelligentFlightDataProviderV5
import com.dorsalix.icarus.feature_dji_sdk_v5.manager.MegaphoneContractV5Impl
import com.dorsalix.icarus.feature_dji_sdk_v5.manager.MovementManager
import com.dorsalix.icarus.feature_dji_sdk_v5.manager.ObstacleAvoidanceManager
import com.dorsalix.icarus.feature_dji_sdk_v5.manager.POIDataProviderV5
import com.dorsalix.icarus.feature_dji_sdk_v5.manager.PairingManagerV5
import com.dorsalix.icarus.feature_dji_sdk_v5.manager.RTKManagerV5
import com.dorsalix.icarus.feature_dji_sdk_v5.manager.RegisterSDKManager
import com.dorsalix.icarus.feature_dji_sdk_v5.manager.SpotlightDataProviderV5
import com.dorsalix.icarus.feature_dji_sdk_v5.manager.TakeOffManager
import com.dorsalix.icarus.feature_dji_sdk_v5.manager.VideoManagerV5
import com.dorsalix.icarus.feature_dji_sdk_v5.manager.WaypointManagerV5
import com.dorsalix.icarus.feature_dji_sdk_v5.manager.WaypointMissionManagerV5Simulator
import com.dorsalix.icarus.feature_dji_sdk_v5.manager.ZoomManagerV5
import com.dorsalix.icarus.feature_dji_sdk_v5.manager.media.AutoflyNewSDFolderUseCaseImpl
import com.dorsalix.icarus.feature_dji_sdk_v5.manager.media.DeleteMediaManagerImpl
import com.dorsalix.icarus.feature_dji_sdk_v5.manager.media.DownloadMediaManagerImpl
import com.dorsalix.icarus.feature_dji_sdk_v5.manager.media.MediaRepository
import com.dorsalix.icarus.feature_dji_sdk_v5.manager.media.MediaSnapshotMapperV5
import com.dorsalix.icarus.feature_dji_sdk_v5.manager.media.SyncBucketsManagerImpl
import com.dorsalix.icarus.feature_dji_sdk_v5.manager.media.SyncSDKManagerImpl
import com.dorsalix.icarus.feature_dji_sdk_v5.manager.media.UploadMediaManagerImpl
import com.dorsalix.icarus.feature_dji_sdk_v5.manager.media.VideoPlayerV5
import com.dorsalix.icarus.feature_user_config.UserConfigManager
import com.dorsalix.icarus.sdk_dji_v5_impl.SdkExecutorContractImplV5
import com.dorsalix.icarus.sdk_dji_v5_impl.SdkV5DeviceBatteryContractImpl
import com.dorsalix.icarus.sdk_dji_v5_impl.SdkV5DeviceCameraContractImpl
import com.dorsalix.icarus.sdk_dji_v5_impl.SdkV5DeviceConnectionContractImpl
import com.dorsalix.icarus.sdk_dji_v5_impl.SdkV5DeviceGimbalContractImpl
import com.dorsalix.icarus.sdk_dji_v5_impl.SdkV5DeviceTelemetryContractImpl
import com.dorsalix.icarus.sdk_dji_v5_impl.SdkV5RemoteIdContractImpl

import dji.v5.manager.interfaces.IWaypointMissionManager

import org.koin.core.qualifier.named
import org.koin.dsl.bind
import org.koin.dsl.module

/**
 * Nothing is created when this value is built; each lambda runs only when its type is first
 * resolved from a started Koin container that loaded this module.
 */
val managersModuleV5 = module {
    // The low-level SDK contract implementations come first; the managers below receive them
    // through their interface types rather than their concrete V5 classes.
    single {
        SdkV5DeviceConnectionContractImpl()
    } bind SdkDeviceConnectionContract::class
    single {
        SdkV5DeviceTelemetryContractImpl()
    } bind SdkDeviceTelemetryContract::class
    // Both arguments are inferred from the constructor's parameter types, so each must have a
    // definition somewhere in the loaded modules, or the first lookup of the gimbal contract
    // throws.
    single {
        SdkV5DeviceGimbalContractImpl(
            get(),
            get()
        )
    } bind SdkDeviceGimbalContract::class
    single {
        SdkV5DeviceCameraContractImpl()
    } bind SdkDeviceCameraContract::class

    single {
        SdkV5DeviceBatteryContractImpl()
    } bind SdkDeviceBatteryContract::class

    single {
        SdkV5RemoteIdContractImpl()
    } bind SdkRemoteIdContract::class

    // The explicit type argument asks for the camera contract by its interface, which resolves to
    // the SdkV5DeviceCameraContractImpl singleton through its `bind`.
    single {
        SdkExecutorContractImplV5(
            get<SdkDeviceCameraContract>()
        )
    } bind SdkExecutorContract::class

    // The last four arguments use `getOrNull()`, so if no definition exists for those types the
    // manager is built with null there instead of failing; the first five are required.
    single {
        RegisterSDKManager(
            get(),
            get(),
            get(),
            get(),
            get(),
            getOrNull(),
            getOrNull(),
            getOrNull(),
            getOrNull(),
        )
    } bind AutoflySDKRegisterManager::class

    // Eight required dependencies are resolved by type; DJIManager is also looked up by its
    // concrete class below, which works because `bind` keeps the concrete type as the primary key.
    single {
        DJIManager(
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
        )
    } bind AutoflyDJIManager::class

    // Declared with its own type and no `bind`, so consumers must ask for DJIKeyManager itself;
    // the `keyManager = get()` arguments below resolve to this one instance.
    single<DJIKeyManager> {
        DJIKeyManager()
    }

    // Named arguments tie each dependency to a constructor parameter, and the typed `get` calls
    // pin the camera contract, actions manager and simulator to the definitions in this module.
    single {
        // The simulator is requested by its concrete class, so it resolves through the simulator's
        // own primary type, not through its IWaypointMissionManager binding.
        WaypointManagerV5(
            context = get(),
            kmzManager = get(),
            djiManager = get(),
            cameraContract = get<SdkDeviceCameraContract>(),
            userRepository = get(),
            actionsManagerV5 = get<ActionsManagerV5>(),
            missionConfigManager = get(),
            waypointMissionManagerV5Simulator = get<WaypointMissionManagerV5Simulator>()
        )
    } bind AutoflyBaseWaypointManager::class

    // Registered without an interface, so ActionsManagerV5 is reachable only by its concrete type,
    // as WaypointManagerV5 requests it.
    single {
        ActionsManagerV5(
            get<DJIManager>()
        )
    }

    single {
        MovementManager()
    } bind AutoflyMovementManager::class

    single {
        ArucoManagerV5(get(), get(), get())
    } bind AutoflyArucoManager::class

    // HomeManager, TakeOffManager and BatteryManager each receive the shared DJIKeyManager
    // singleton, so they read and write through the same key manager instance.
    single {
        HomeManager(
            keyManager = get(),
        )
    } bind AutoflyGoHomeManager::class

    // The three typed `get` calls select the contract singletons bound earlier in this module by
    // interface.
    single {
        GimbalManager(
            keyManager = get(),
            cameraContract = get<SdkDeviceCameraContract>(),
            gimbalContract = get<SdkDeviceGimbalContract>(),
            executorContract = get<SdkExecutorContract>(),
        )
    } bind AutoflyGimbalManager::class

    single {
        TakeOffManager(
            keyManager = get(),
        )
    } bind AutoflyTakeOffManager::class

    single {
        BatteryManager(
            keyManager = get(),
        )
    } bind AutoflyBatteryManager::class

    // The first argument is pinned to DJIKeyManager; the second is inferred from the constructor's
    // parameter type.
    single {
        CustomizeButtonsManager(
            get<DJIKeyManager>(),
            get()
        )
    } bind AutoflyRCButtonsMappingManager::class

    // SyncSDKManagerImpl is requested by concrete class, so the delete manager and MediaRepository
    // share the same sync instance that is also exposed as AutoflySyncSDKManager.
    single {
        DeleteMediaManagerImpl(
            get(),
            get<SyncSDKManagerImpl>(),
            get(),
            get<UserConfigManager>(),
        )
    } bind AutoflyDeleteMediaManager::class
    single {
        DownloadMediaManagerImpl(get())
    } bind AutoflyDownloadMediaManager::class
    // Twelve dependencies, all required; if any type has no definition, the first request for
    // AutoflyMediaRepository throws instead of returning a partly built repository.
    single {
        MediaRepository(
            get(),
            get(),
            get(),
            get<SyncSDKManagerImpl>(),
            get(),
            get(),
            get(),
            get(),
            get<ToastUtils>(),
            get(),
            get(),
            get()
        )
    } bind AutoflyMediaRepository::class
    single {
        SyncBucketsManagerImpl(get())
    } bind AutoflySyncBucketsManager::class
    // Both sync managers are singletons, so state they hold is shared by every consumer for the
    // container's lifetime.
    single {
        SyncSDKManagerImpl(get())
    } bind AutoflySyncSDKManager::class

    single {
        UploadMediaManagerImpl(
            get(),
            get(named("mediaType")),
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get()
        )
    } bind AutoflyUploadMediaManager::class
    single {
        ObstacleAvoidanceManager(
            get(),
            get()
        )
    } bind AutoflyObstacleAvoidanceManager::class

    single {
        FocusManager(get())
    } bind AutoflyFocusManager::class

    // Like DJIKeyManager, this is keyed only by its concrete type, so it has no interface alias.
    single<CompassCalibrationManager> {
        CompassCalibrationManager(
            get(),
            get()
        )
    }

    // RTKManagerV5 and VideoManagerV5 carry no `bind`, so callers must request the V5 classes
    // directly.
    single {
        RTKManagerV5(
            get(),
            get(),
            get()
        )
    }

    single {
        VideoManagerV5(
            get(),
            get(),
            get()
        )
    }

    single {
        FlightLogsManagerImplV5(
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get()
        )
    } bind AutoflyFlightLogsManager::class

    single {
        PairingManagerV5(get())
    } bind AutoflyPairingManager::class

    single {
        AutoflyNewSDFolderUseCaseImpl(get())
    } bind AutoflyNewSDFolderUseCase::class

    // Bound to the SDK's own IWaypointMissionManager interface, so any request for that interface
    // in the container receives this simulator instead of an SDK-provided manager.
    single {
        WaypointMissionManagerV5Simulator(
            get(),
            get(),
            get()
        )
    } bind IWaypointMissionManager::class

    single {
        MediaSnapshotMapperV5()
    } bind AutoflyMediaSnapshotMapper::class

    single {
        ZoomManagerV5(
            get(),
            get(),
            get(),
            get()
        )
    } bind AutoflyZoomManager::class

    // `factory` builds a new camera settings data source on every request, so instances do not
    // share state the way the singletons here do.
    factory {
        AutoflyCameraSettingsDataSourceV5(
            get(),
            get(),
            get()
        )
    } bind AutoflyCameraSettingsDataSource::class

    // The last argument is optional: `getOrNull()` passes null when its type has no definition,
    // while the other six must resolve.
    single {
        AutoflyPreFlightDataSourceV5(
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            getOrNull()
        )
    } bind AutoflyPreFlightCheckDataSource::class

    single {
        AutoflyDeviceHealthDataSourceV5()
    } bind AutoflyDeviceHealthDataSource::class

    single {
        HardwareManagerV5(get())
    } bind AutoflyHardwareManager::class

    // Also a factory, so each caller receives its own VideoPlayerV5 instance.
    factory {
        VideoPlayerV5()
    } bind AutoflyVideoPlayer::class

    single {
        MegaphoneContractV5Impl(
            get(),
            get(),
            get()
        )
    } bind AutoflyMegaphoneContract::class

    // The three data providers take no dependencies; each is still a singleton, so every consumer
    // sees one shared instance per container.
    single {
        POIDataProviderV5()
    } bind AutoflyPOIDataProvider::class

    single {
        SpotlightDataProviderV5()
    } bind AutoflySpotlightDataProvider::class

    single {
        IntelligentFlightDataProviderV5()
    } bind AutoflyIntelligentFlightDataProvider::class
}
