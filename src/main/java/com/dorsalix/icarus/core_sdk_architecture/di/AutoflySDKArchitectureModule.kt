/*
 * Registers the SDK architecture layer's managers, repositories, executors, use cases, reducers
 * and view models with Koin as one module. Long-lived collaborators are `single` definitions,
 * created lazily on first request and then shared. View models, reducers and a few per-use helpers
 * are `factory` definitions, rebuilt on every request. Constructor arguments are resolved by type
 * through get(), optional ones through getOrNull(), which yields null when nothing is registered,
 * and bind lets callers ask for an interface while receiving the implementation singleton. Upload
 * managers are requested under two named qualifiers, and each is built only when first asked for,
 * so a missing definition surfaces at runtime rather than at compile time.
 */
package com.dorsalix.icarus.core_sdk_architecture.di

import com.dorsalix.icarus.core_common.AutoflyFramesManager
import com.dorsalix.icarus.core_database.use_case.AutoflyFlightLogsUseCase
import com.dorsalix.icarus.core_database.use_case.FlightPathRouteHistoryUseCase
import com.dorsalix.icarus.core_database.use_case.FlightRecordFramesUseCase
import com.dorsalix.icarus.core_database.use_case.FlightTasksUseCase
import com.dorsalix.icarus.core_datastore.DataStoreRepository
import com.dorsalix.icarus.core_network.ApiInterface
import com.dorsalix.icarus.core_sdk_architecture.AutoflyContinueTaskSuggestionManager
import com.dorsalix.icarus.core_sdk_architecture.AutoflyCustomCommentManager
import com.dorsalix.icarus.core_sdk_architecture.AutoflyFOVUseCase
import com.dorsalix.icarus.core_sdk_architecture.AutoflyFlightJobsRepository
import com.dorsalix.icarus.core_sdk_architecture.AutoflyFlightTasksManager
import com.dorsalix.icarus.core_sdk_architecture.AutoflyFlightTasksRepository
import com.dorsalix.icarus.core_sdk_architecture.AutoflyHoldManager
import com.dorsalix.icarus.core_sdk_architecture.AutoflyIntelligentFlightManager
import com.dorsalix.icarus.core_sdk_architecture.AutoflyMapDataProvider
import com.dorsalix.icarus.core_sdk_architecture.AutoflyMediaMetadataSyncManager
import com.dorsalix.icarus.core_sdk_architecture.AutoflyMovementViewModel
import com.dorsalix.icarus.core_sdk_architecture.AutoflyPOIManager
import com.dorsalix.icarus.core_sdk_architecture.AutoflyPinManager
import com.dorsalix.icarus.core_sdk_architecture.AutoflyRemoteIdManager
import com.dorsalix.icarus.core_sdk_architecture.AutoflySDKRegisterViewModel
import com.dorsalix.icarus.core_sdk_architecture.AutoflyShootPhotoVideoManager
import com.dorsalix.icarus.core_sdk_architecture.AutoflySpotlightManager
import com.dorsalix.icarus.core_sdk_architecture.AutoflyTelemetryViewModel
import com.dorsalix.icarus.core_sdk_architecture.AutoflyUserRepository
import com.dorsalix.icarus.core_sdk_architecture.AutostartExecutor
import com.dorsalix.icarus.core_sdk_architecture.CompaniesViewModel
import com.dorsalix.icarus.core_sdk_architecture.CompanyRepository
import com.dorsalix.icarus.core_sdk_architecture.DevicesRepository
import com.dorsalix.icarus.core_sdk_architecture.IotViewModel
import com.dorsalix.icarus.core_sdk_architecture.OverlayMenuManager
import com.dorsalix.icarus.core_sdk_architecture.RemoteIdViewModel
import com.dorsalix.icarus.core_sdk_architecture.TeamsManager
import com.dorsalix.icarus.core_sdk_architecture.TeamsViewModel
import com.dorsalix.icarus.core_sdk_architecture.camera_settings.AutoflyCameraSettingsManager
import com.dorsalix.icarus.core_sdk_architecture.conductor.ConductorAutopilotExecutor
import com.dorsalix.icarus.core_sdk_architecture.conductor.ConductorAutopilotExecutorImpl
import com.dorsalix.icarus.core_sdk_architecture.conductor.ConductorFocusController
import com.dorsalix.icarus.core_sdk_architecture.device_health.AutoflyDeviceHealthManager
import com.dorsalix.icarus.core_sdk_architecture.fetch_time.FetchTimeManager
import com.dorsalix.icarus.core_sdk_architecture.fetch_time.FetchTimeManagerImpl
import com.dorsalix.icarus.core_sdk_architecture.flight_logs_repo.AutoflyFlightLogsRepository
import com.dorsalix.icarus.core_sdk_architecture.flight_logs_summary.FlightLogsSyncSummaryManager
import com.dorsalix.icarus.core_sdk_architecture.flight_path.AutoflyFlightPathManager
import com.dorsalix.icarus.core_sdk_architecture.flight_record.AutoflyFlightDataProvider
import com.dorsalix.icarus.core_sdk_architecture.flight_record.AutoflyFlightLogsCleaner
import com.dorsalix.icarus.core_sdk_architecture.flight_record.AutoflyFlightRecordManager
import com.dorsalix.icarus.core_sdk_architecture.flight_record.AutoflyFlightRecordManagerImpl
import com.dorsalix.icarus.core_sdk_architecture.flight_record.file_fetcher.AFLFetcher
import com.dorsalix.icarus.core_sdk_architecture.flight_record.file_fetcher.AFLFetcherImpl
import com.dorsalix.icarus.core_sdk_architecture.flight_record.file_writer.AFLFileWriter
import com.dorsalix.icarus.core_sdk_architecture.flight_record.file_writer.AFLFileWriterImpl
import com.dorsalix.icarus.core_sdk_architecture.flight_record.flight_history_generator.AutoflyFlightTaskHistoryGeneratorUseCase
import com.dorsalix.icarus.core_sdk_architecture.flight_record.flight_history_generator.AutoflyFlightTaskHistoryGeneratorUseCaseImpl
import com.dorsalix.icarus.core_sdk_architecture.flight_record.flight_log_generator.FlightLogGeneratorUseCase
import com.dorsalix.icarus.core_sdk_architecture.flight_record.flight_log_generator.FlightLogGeneratorUseCaseImpl
import com.dorsalix.icarus.core_sdk_architecture.flight_record.flight_record_media_map.FlightRecordsMediaMapperUseCase
import com.dorsalix.icarus.core_sdk_architecture.flight_record.flight_record_media_map.FlightRecordsMediaMapperUseCaseImpl
import com.dorsalix.icarus.core_sdk_architecture.flight_record.point_provider.FlightPointProviderUseCase
import com.dorsalix.icarus.core_sdk_architecture.flight_record.point_provider.FlightPointProviderUseCaseImpl
import com.dorsalix.icarus.core_sdk_architecture.flight_record.recorder.FlightRecorder
import com.dorsalix.icarus.core_sdk_architecture.flight_record.recorder.FlightRecorderImpl
import com.dorsalix.icarus.core_sdk_architecture.flight_record.sync.AutoflyFlightLogSyncManager
import com.dorsalix.icarus.core_sdk_architecture.flight_record.sync.AutoflyFlightLogSyncManagerImpl
import com.dorsalix.icarus.core_sdk_architecture.flight_record.sync.AutoflyRemoteHistorySyncManager
import com.dorsalix.icarus.core_sdk_architecture.flight_record.sync.AutoflyRemoteHistorySyncManagerImpl
import com.dorsalix.icarus.core_sdk_architecture.land.aruco.AutoflyArucoExecutor
import com.dorsalix.icarus.core_sdk_architecture.land.aruco.AutoflyArucoExecutorImpl
import com.dorsalix.icarus.core_sdk_architecture.land.rtk.AutoflyRTKExecutor
import com.dorsalix.icarus.core_sdk_architecture.land.rtk.AutoflyRTKExecutorImpl
import com.dorsalix.icarus.core_sdk_architecture.media.AutoflyMetadataFetcher
import com.dorsalix.icarus.core_sdk_architecture.media.AutoflySyncDBManager
import com.dorsalix.icarus.core_sdk_architecture.media.AutoflySyncInternalStorageManager
import com.dorsalix.icarus.core_sdk_architecture.media.summary.MediaSyncSummaryDataProvider
import com.dorsalix.icarus.core_sdk_architecture.media.summary.MediaSyncSummaryDataProviderImpl
import com.dorsalix.icarus.core_sdk_architecture.media.summary.SyncSummaryManager
import com.dorsalix.icarus.core_sdk_architecture.megaphone.AutoflyMegaphoneManager
import com.dorsalix.icarus.core_sdk_architecture.mission.AutoflyElevationsManager
import com.dorsalix.icarus.core_sdk_architecture.mission.AutoflyMissionConfigManager
import com.dorsalix.icarus.core_sdk_architecture.mission.AutoflyMissionImportManager
import com.dorsalix.icarus.core_sdk_architecture.mission.AutoflyMissionPreviewManager
import com.dorsalix.icarus.core_sdk_architecture.mission.AutoflyMissionStatusManager
import com.dorsalix.icarus.core_sdk_architecture.mission.AutoflyMissionUIManager
import com.dorsalix.icarus.core_sdk_architecture.mission.AutoflyMissionsRepository
import com.dorsalix.icarus.core_sdk_architecture.mission.MissionRemainingTimeManager
import com.dorsalix.icarus.core_sdk_architecture.mission.SmartInspectionManager
import com.dorsalix.icarus.core_sdk_architecture.mission.SuggestedMissionsSortUseCase
import com.dorsalix.icarus.core_sdk_architecture.mission.SuggestedMissionsSortUseCaseImpl
import com.dorsalix.icarus.core_sdk_architecture.mission.history.MissionHistoryRecorder
import com.dorsalix.icarus.core_sdk_architecture.mission.history.MissionsHistoryManager
import com.dorsalix.icarus.core_sdk_architecture.mission.lastFlight.LastFlightManager
import com.dorsalix.icarus.core_sdk_architecture.mission.lastFlight.SendLastFlightUseCase
import com.dorsalix.icarus.core_sdk_architecture.mission.lastFlight.SendLastFlightUseCaseImpl
import com.dorsalix.icarus.core_sdk_architecture.mission.turbine_config.TurbineConfigManager
import com.dorsalix.icarus.core_sdk_architecture.pre_flight_check.AutoflyPreFlightCheckManager
import com.dorsalix.icarus.core_sdk_architecture.reducer.LeftPanelReducer
import com.dorsalix.icarus.core_sdk_architecture.reducer.RightPanelReducer
import com.dorsalix.icarus.core_sdk_architecture.reducer.ThermalPaletteReducer
import com.dorsalix.icarus.core_sdk_architecture.reducer.TopPanelReducer
import com.dorsalix.icarus.core_sdk_architecture.reducer.TopRightPanelReducer
import com.dorsalix.icarus.core_sdk_architecture.reducer.VideoReducer
import com.dorsalix.icarus.core_sdk_architecture.reducer.ZoomReducer
import com.dorsalix.icarus.core_sdk_architecture.sync.UploadLogsDataUseCase
import com.dorsalix.icarus.core_sdk_architecture.sync.UploadLogsDataUseCaseImpl
import com.dorsalix.icarus.core_sdk_architecture.task_geofence.AutoflyDynamicGeofenceManager
import com.dorsalix.icarus.core_sdk_architecture.task_geofence.AutoflyDynamicGeofenceManagerImpl
import com.dorsalix.icarus.core_sdk_architecture.task_geofence.AutoflyTaskGeofencingManager
import com.dorsalix.icarus.core_sdk_architecture.task_geofence.TaskGeofenceDataProvider
import com.dorsalix.icarus.core_sdk_architecture.task_geofence.TaskGeofenceDataProviderImpl
import com.dorsalix.icarus.core_sdk_architecture.utils.ElevationUtils
import com.dorsalix.icarus.feature_aws.IdentityRepository
import com.dorsalix.icarus.feature_aws.UploadFileManager
import com.dorsalix.icarus.feature_team_switch.FlightLogsUseCase
import com.dorsalix.icarus.feature_team_switch.GetTeamsUseCase
import com.dorsalix.icarus.feature_team_switch.SwitchTeamUseCase

import org.koin.android.ext.koin.androidApplication
import org.koin.core.qualifier.named
import org.koin.dsl.bind
import org.koin.dsl.module

/**
 * Nothing here is created until the module is loaded into a started Koin container and a
 * definition is first resolved. A get() whose type has no definition in any loaded module throws
 * at that moment, while getOrNull() passes null instead. Each positional get() infers its type
 * from the constructor parameter at that position, so reordering parameters of different types
 * still compiles and resolves. Adding a parameter whose type has no definition, however, fails
 * only at runtime.
 */
val sdkArchitectureModule = module {

    // Built with no dependencies and kept as one shared instance, so every consumer injecting
    // AutoflyHoldManager receives the same object.
    single { AutoflyHoldManager() }

    // Named arguments tie each dependency to its constructor parameter by name, so this keeps
    // working if the parameters are reordered but must be edited if one is renamed. Declaration
    // order inside the module does not matter, because the dependencies are resolved only when
    // this singleton is first requested.
    single {
        AutoflyMissionsRepository(
            missionsDbUseCase = get(),
            templatesDbUseCase = get(),
            networkConnectivityManager = get(),
            uiManager = get(),
            statusManager = get(),
            suggestedMissionsSortUseCase = get(),
            fetchTimeManager = get(),
            elevationsManager = get(),
            missionImportManager = get(),
            dataStoreRepository = get(),
            eventsManager = get(),
        )
    }
    single { AutoflySyncDBManager(get(), get()) }
    // A factory, so each injection point receives its own view model and no instance is shared
    // between holders. androidApplication() returns the Application handed to Koin at startup and
    // throws if none was provided. The trailing comma in the argument list is legal Kotlin.
    factory { AutoflyTelemetryViewModel(androidApplication(), get(), get(), get(),) }

    // getOrNull() hands the constructor null when no definition for the parameter's type is
    // loaded, so the view model must tolerate that dependency being absent. A fresh instance is
    // built on every request.
    factory { AutoflyMovementViewModel(getOrNull()) }

    single { SmartInspectionManager(get(), get(), get()) }

    single { AutoflyMissionPreviewManager(get(), get(), get(), get(), get()) }

    // GetTeamsUseCase and SwitchTeamUseCase are constructed inline rather than registered, so only
    // this singleton holds them and no other definition can obtain them with get(). Each receives
    // its own dependency, resolved by type from the container.
    single { TeamsManager(GetTeamsUseCase(get()), SwitchTeamUseCase(get()), get(), get(), get(), get(), get(), get(), ) }

    factory { TeamsViewModel(get(), get(), get(), get(), get(), get()) }

    // The first two dependencies are optional and arrive as null when their types have no
    // definition, while the third must resolve or creation throws.
    single { AutoflyRemoteIdManager(getOrNull(), getOrNull(), get()) }

    factory { RemoteIdViewModel(get(), get()) }

    // bind registers the same singleton under the executor interface as well as the implementation
    // class. Consumers asking for AutoflyRTKExecutor or AutoflyRTKExecutorImpl therefore receive
    // one shared instance.
    single { AutoflyRTKExecutorImpl(get(), get()) } bind AutoflyRTKExecutor::class
    single { AutoflyArucoExecutorImpl(get(), get(), getOrNull()) } bind AutoflyArucoExecutor::class
    // ConductorFocusController is created inside this lambda and handed only to the executor, so
    // it is built once with the singleton and cannot be injected elsewhere. Four of the executor's
    // arguments (first, fourth, fifth and sixth) and the controller's last two are optional and
    // become null when their types are not registered.
    single { ConductorAutopilotExecutorImpl(getOrNull(), get(), get(), getOrNull(), getOrNull(), getOrNull(), ConductorFocusController(get(), get(), getOrNull(), getOrNull())) } bind ConductorAutopilotExecutor::class
    single { AutostartExecutor(get(), get(), get(), getOrNull()) }

    factory { AutoflySDKRegisterViewModel(get(), get(), get(), get(), get(), get()) }

    // Because this is a factory, each request rebuilds the view model and re-resolves its nine
    // arguments. The singletons among them are shared, while the four optional ones may be null.
    factory { IotViewModel(get(), get(), getOrNull(), get(), get(), getOrNull(), getOrNull(), getOrNull(), get()) }

    single { AutoflyFlightTasksRepository(get(), get(), get(), get(),  get()) }

    single { AutoflyFlightJobsRepository(get(), get(), get()) }

    // All sixteen arguments are required, so any one lacking a definition makes the first request
    // for this manager throw. That failure propagates to every definition that resolves this
    // manager.
    single { AutoflyFlightTasksManager(get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get()) }

    single { AutoflyMissionUIManager(get(), get()) }

    single { CompanyRepository(get(), get()) }

    factory { CompaniesViewModel(get(), get(), get(), get()) }

    single { AutoflyUserRepository(get(), get(), get(), get(), get(), get(), get(), get(), get()) }

    single { AutoflyFramesManager() }

    single { AutoflyMissionStatusManager() }

    single { AutoflyMissionConfigManager(get(), get()) }

    // Registered under its interface so consumers can depend on SendLastFlightUseCase. It takes no
    // constructor dependencies.
    single { SendLastFlightUseCaseImpl() } bind SendLastFlightUseCase::class

    single { MissionRemainingTimeManager(get()) }

    single { MediaSyncSummaryDataProviderImpl(get(), get()) } bind MediaSyncSummaryDataProvider::class

    single { SyncSummaryManager(get()) }

    // A factory, so each caller gets a separate summary manager. The named argument ties the
    // resolved instance to the flightLogsManager parameter.
    factory { FlightLogsSyncSummaryManager(flightLogsManager = get()) }

    single { AutoflyFlightPathManager(get(), get(), get(), get(), get(), get(), get()) }

    single { SuggestedMissionsSortUseCaseImpl(get(), get(), get()) } bind SuggestedMissionsSortUseCase::class

    single { LastFlightManager(get(), get(), get(), get()) }

    // The explicit types on these locals decide which definition each get() resolves. The result
    // is exposed through bind as UploadLogsDataUseCase, the type that both sync managers further
    // down request.
    single {
        val userRepository: AutoflyUserRepository = get()
        val identityRepository: IdentityRepository = get()
        val dataStoreRepository: DataStoreRepository = get()
        val devicesRepository: DevicesRepository = get()
        UploadLogsDataUseCaseImpl(
            userRepository = userRepository,
            datastoreRepository = dataStoreRepository,
            devicesRepository = devicesRepository,
            identityRepository = identityRepository,
        )
    } bind UploadLogsDataUseCase::class

    // Kotlin requires the ten positional arguments to precede the named ones, and they are matched
    // to the first ten constructor parameters in order. The tenth positional argument and the
    // hardware, obstacle and conductor autopilot dependencies are optional and may be null.
    single {
        FlightPointProviderUseCaseImpl(
            get(), get(), get(), get(), get(),
            get(), get(), get(), get(), getOrNull(),
            hardwareManager = getOrNull(),
            obstacleManager = getOrNull(),
            configManager = get(),
            dataStoreRepository = get(),
            geofencingManager = get(),
            conductorAutopilot = getOrNull(),
        )
    } bind FlightPointProviderUseCase::class

    // The bind lets the record manager below resolve this singleton as FlightRecorder. All four
    // named dependencies are required.
    single {
        FlightRecorderImpl(
            providerUseCase = get(),
            dbUseCase = get(),
            eventsManager = get(),
            geofencingManager = get(),
        )
    } bind FlightRecorder::class

    single {
        // get<FlightRecorder>() names the type explicitly, so resolution goes through the
        // interface binding declared for FlightRecorderImpl and yields that same singleton. The
        // remaining fourteen arguments are inferred from the constructor's parameter types.
        AutoflyFlightRecordManagerImpl(
            context = get(),
            dataStoreRepository = get(),
            djiManager = get(),
            networkConnectivityManager = get(),
            flightRecorder = get<FlightRecorder>(),
            logsGenerator = get(),
            flightPathHistoryGenerator = get(),
            remoteHistorySyncManager = get(),
            identityRepository = get(),
            eventsManager = get(),
            aflSyncManager = get(),
            dbRecords = get(),
            dbLogsSummary = get(),
            recordsMetadataMapper = get(),
            logsCleaner = get(),
        )
    } bind AutoflyFlightRecordManager::class

    single {
        FlightLogGeneratorUseCaseImpl(
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
        )
    } bind FlightLogGeneratorUseCase::class

    single { TurbineConfigManager(get()) }
    single { MissionsHistoryManager(get(), get()) }
    single { MissionHistoryRecorder(get(), get(), get(), get(), get(), get(), get(), get()) }

    single {
        AutoflyFlightTaskHistoryGeneratorUseCaseImpl(
            get(),
            get(),
            get(),
            get(),
        )
    } bind AutoflyFlightTaskHistoryGeneratorUseCase::class

    // The uploader is requested with the flightPathRoutes qualifier, and an unqualified get() for
    // UploadFileManager would not match a named definition. The flightLogs qualifier used further
    // down selects a different definition. The locals are passed by name, so their order here need
    // not follow the constructor.
    single {
        val history: FlightPathRouteHistoryUseCase = get()
        val uploader: UploadFileManager = get(named("flightPathRoutes"))
        val logs: UploadLogsDataUseCase = get()
        val jobs: AutoflyFlightJobsRepository = get()
        val logsUseCase: AutoflyFlightLogsUseCase = get()
        val logsRepository: AutoflyFlightLogsRepository = get()

        AutoflyRemoteHistorySyncManagerImpl(
            pathHistoryDb = history,
            logsDb = logsUseCase,
            uploadFileManager = uploader,
            uploadDataUseCase = logs,
            jobsRepository = jobs,
            logsRepository = logsRepository,
        )
    } bind AutoflyRemoteHistorySyncManager::class

    // Each local's declared type picks the definition, so AFLFetcher and AFLFileWriter resolve
    // through the bindings on AFLFetcherImpl and AFLFileWriterImpl. With no bind, this provider
    // can only be injected by its concrete class.
    single {
        val flightRecordFramesUseCase: FlightRecordFramesUseCase = get()
        val autoflyFlightLogsUseCase: AutoflyFlightLogsUseCase = get()
        val flightPathRouteHistoryUseCase: FlightPathRouteHistoryUseCase = get()
        val autoflyFLFetcher: AFLFetcher = get()
        val autoflyFLFileWriter: AFLFileWriter = get()
        val flightLogsRepository: AutoflyFlightLogsRepository = get()
        val flightTasksUseCase: FlightTasksUseCase = get()

        AutoflyFlightDataProvider(
            recordsDb = flightRecordFramesUseCase,
            logsDb = autoflyFlightLogsUseCase,
            pathsDb = flightPathRouteHistoryUseCase,
            aflFetcher = autoflyFLFetcher,
            aflWriter = autoflyFLFileWriter,
            flightLogsRepository = flightLogsRepository,
            dbTasks = flightTasksUseCase,
        )
    }

    single { AutoflyFOVUseCase(get()) }
    single { FetchTimeManagerImpl(get()) } bind FetchTimeManager::class
    single { AutoflySyncInternalStorageManager(get()) }
    single { AutoflyCustomCommentManager(get(), get()) }
    // Both are factories, so each request creates a new suggestion manager and a new camera
    // settings manager. The camera settings manager's second dependency is optional and may be
    // null.
    factory { AutoflyContinueTaskSuggestionManager(get(), get(), get(), get()) }
    factory { AutoflyCameraSettingsManager(get(), getOrNull(), get(), get()) }

    single { AutoflyPreFlightCheckManager(get(), getOrNull()) }
    single { AutoflyDeviceHealthManager(get(), getOrNull()) }

    single { AFLFileWriterImpl(get()) } bind AFLFileWriter::class

    // FlightLogsUseCase is constructed here from the resolved ApiInterface rather than registered,
    // so this sync manager owns a private instance. Uploads go through the UploadFileManager
    // registered under the flightLogs qualifier.
    single {
        val flightLogsUseCase: AutoflyFlightLogsUseCase = get()
        val uploadFileManager: UploadFileManager = get(qualifier = named("flightLogs"))
        val uploadLogsDataUseCase: UploadLogsDataUseCase = get()
        val apiInterface: ApiInterface = get()
        val flightLogsUseCaseApi =  FlightLogsUseCase(apiInterface)
        AutoflyFlightLogSyncManagerImpl(
            context = get(),
            dbLogs = flightLogsUseCase,
            uploadFileManager = uploadFileManager,
            uploadDataUseCase = uploadLogsDataUseCase,
            remoteUseCase = flightLogsUseCaseApi,
        )
    } bind AutoflyFlightLogSyncManager::class

    // The fourth argument is another inline FlightLogsUseCase, separate from the one built for the
    // sync manager above, with its own argument resolved by type. The other seven arguments are
    // positional get() calls matched by order.
    single {
        AutoflyFlightLogsRepository(
            get(),
            get(),
            get(),
            FlightLogsUseCase(get()),
            get(),
            get(),
            get(),
            get(),
        )
    }

    // Bound to AFLFetcher, which is the type the flight data provider above requests.
    single { AFLFetcherImpl(get()) } bind AFLFetcher::class

    // contract is optional and arrives as null when no definition for its type is loaded. The
    // other three named dependencies must resolve.
    single {
        AutoflyMegaphoneManager(
            context = get(),
            contract = getOrNull(),
            djiManager = get(),
            dataStoreRepository = get(),
        )

    }

    // This module contains dependencies that belongs to the implementation of Autofly SDK Architecture.
    single { OverlayMenuManager(get(), get()) }

    single { ElevationUtils(get(), get()) }

    single { AutoflyElevationsManager(get(), get(), get(), getOrNull()) }

    single { AutoflyMissionImportManager(get(), get(), get()) }

    single { AutoflyMediaMetadataSyncManager(get(), get(), get(), get(), get(), get()) }
    single { AutoflyMetadataFetcher(get()) }

    single { FlightRecordsMediaMapperUseCaseImpl(get(), get(), get()) } bind FlightRecordsMediaMapperUseCase::class

    // Unlike most bound definitions here, this one is a factory, so every request for
    // TaskGeofenceDataProvider builds a new implementation. A singleton that receives one keeps
    // that particular instance for its whole lifetime.
    factory { TaskGeofenceDataProviderImpl(get(), get(), get(), get()) } bind TaskGeofenceDataProvider::class
    single { AutoflyTaskGeofencingManager(get(), get()) }

    single { AutoflyFlightLogsCleaner(get(), get(), get(), get()) }

    // Reducers
    factory { TopPanelReducer(get(), get(), get(), get(), getOrNull(), get(), get(), get(), get(), get()) }
    // Reducers are factories, so each consumer gets its own reducer. VideoReducer's fifth and
    // tenth arguments are optional.
    factory { VideoReducer(get(), get(), get(), get(), getOrNull(), get(), get(), get(), get(), getOrNull()) }
    factory { TopRightPanelReducer(get(), get(), get()) }
    factory { ThermalPaletteReducer(get(), get()) }

    // Autofly Map dependencies
    single { AutoflyDynamicGeofenceManagerImpl(get(), get()) } bind AutoflyDynamicGeofenceManager::class
    // The twenty-one positional arguments are matched by order, and only the fifth and eighteenth
    // are optional. As a singleton, the provider is built once, so any factory-scoped dependency
    // it takes is captured for the life of the container.
    single { AutoflyMapDataProvider(get(), get(), get(), get(), getOrNull(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), getOrNull(), get(), get(), get()) }

    single { AutoflyPOIManager(get(), get(), getOrNull(), get()) }
    single { AutoflySpotlightManager(get(), get(), getOrNull(), get()) }

    single { AutoflyIntelligentFlightManager(get(), get(), get(), get(), getOrNull()) }

    //Reducers
    factory { ZoomReducer(get(), get()) }
    factory { RightPanelReducer(get(), get(), get(), get(), get()) }
    // The fifth, seventh, tenth and eleventh arguments are optional and may be null. A new reducer
    // is created on each request.
    factory { LeftPanelReducer(get(), get(), get(), get(), getOrNull(), get(), getOrNull(), get(), get(), getOrNull(), getOrNull()) }

    // A dependency-free singleton shared by every consumer.
    single { AutoflyPinManager() }

    single { AutoflyShootPhotoVideoManager(get(), get()) }
}
