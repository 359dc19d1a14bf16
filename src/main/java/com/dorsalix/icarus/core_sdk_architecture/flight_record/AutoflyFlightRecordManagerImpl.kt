package com.dorsalix.icarus.core_sdk_architecture.flight_record

import android.app.Application
import android.os.Environment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.dorsalix.icarus.core_common.BaseManager
import com.dorsalix.icarus.core_common.NetworkConnectivityManager
import com.dorsalix.icarus.core_common.app_events.AutoflyEventsManager
import com.dorsalix.icarus.core_common.cancelCoroutine
import com.dorsalix.icarus.core_common.helpers.FileHelper
import com.dorsalix.icarus.core_database.use_case.AutoflyFlightLogsUseCase
import com.dorsalix.icarus.core_database.use_case.FlightRecordFramesUseCase
import com.dorsalix.icarus.core_datastore.DataStoreRepository
import com.dorsalix.icarus.core_models.local.AutoflyEvent
import com.dorsalix.icarus.core_sdk_architecture.AutoflyDJIManager
import com.dorsalix.icarus.core_sdk_architecture.flight_record.flight_history_generator.AutoflyFlightTaskHistoryGeneratorUseCase
import com.dorsalix.icarus.core_sdk_architecture.flight_record.flight_log_generator.FlightLogGeneratorUseCase
import com.dorsalix.icarus.core_sdk_architecture.flight_record.flight_record_media_map.FlightRecordsMediaMapperUseCase
import com.dorsalix.icarus.core_sdk_architecture.flight_record.recorder.FlightRecorder
import com.dorsalix.icarus.core_sdk_architecture.flight_record.sync.AutoflyFlightLogSyncManager
import com.dorsalix.icarus.core_sdk_architecture.flight_record.sync.AutoflyRemoteHistorySyncManager
import com.dorsalix.icarus.feature_aws.IdentityRepository
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope
import timber.log.Timber
import java.io.File
import kotlin.jvm.internal.Ref

class AutoflyFlightRecordManagerImpl(
    private val context: Application,
    internal val dataStoreRepository: DataStoreRepository,
    private val djiManager: AutoflyDJIManager,
    private val networkConnectivityManager: NetworkConnectivityManager,
    private val flightRecorder: FlightRecorder,
    private val logsGenerator: FlightLogGeneratorUseCase,
    private val flightPathHistoryGenerator: AutoflyFlightTaskHistoryGeneratorUseCase,
    internal val remoteHistorySyncManager: AutoflyRemoteHistorySyncManager,
    private val identityRepository: IdentityRepository,
    private val eventsManager: AutoflyEventsManager,
    internal val aflSyncManager: AutoflyFlightLogSyncManager,
    internal val dbRecords: FlightRecordFramesUseCase,
    internal val dbLogsSummary: AutoflyFlightLogsUseCase,
    private val recordsMetadataMapper: FlightRecordsMediaMapperUseCase,
    private val logsCleaner: AutoflyFlightLogsCleaner
) : BaseManager(), AutoflyFlightRecordManager {

    private var listeningNetworkJob: Job? = null
    private var listeningDroneJob: Job? = null
    private var listeningFlightStateJob: Job? = null
    private var listeningMetadataJob: Job? = null
    private var flightLogCreationJob: Job? = null
    private var createLogJob: Job? = null
    private var deleteOldLogsJob: Job? = null

    private var syncJob: Job? = null

    internal var isSyncing = false

    // Track the time when takeoff occurred to filter records for the flight log
    private var lastTakeOffTime: Long? = null

    /**
     * lazy keeps a single observer instance for every access.
     */
    override val appLifecycleObserver: LifecycleEventObserver by lazy {
        LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_CREATE -> onCreate()
                Lifecycle.Event.ON_DESTROY -> onDestroy()
                else -> {
                    // do nothing
                }
            }
        }
    }

    override val autoflyScreenLifecycleObserver: LifecycleEventObserver by lazy {
        LifecycleEventObserver { _, event ->
            when (event) {
                // The sync is still subject to the network, sign-in and already-syncing checks.
                Lifecycle.Event.ON_CREATE -> {
                    // trigger flight logs sync with a delay
                    sync(delay = SYNC_INIT_DELAY)
                }

                else -> {
                    // do nothing
                }
            }
        }
    }

    private fun onCreate() {
        // reset previous listeners and jobs before starting new ones
        onDestroy()

        // start listening drone isConnected changes
        listeningDroneJob = djiManager.isProductConnectedFlow.onEach { isConnected ->
            if (isConnected) startListeningFlyingState()
            else stopListeningFlyingState()
        }.catch { throwable -> Timber.tag(TAG).e(throwable) }
            .launchIn(defaultCoroutineScope)

        // sync flight logs when network or signIn become available, unless the drone is flying;
        // stop syncing when either of them is lost
        listeningNetworkJob = merge(
            networkConnectivityManager.isNetworkAvailableFlow,
            identityRepository.isSignedInFlow(),
            eventsManager.eventFlow.filter { it is AutoflyEvent.FlightCardWasSavedToHistory }
        ).onEach {
            // The emitted value is not used. Each emission rechecks live network and sign-in
            // state, so an emission from any of the three flows gives the same decision.
            if (networkConnectivityManager.isNetworkAvailable() &&
                identityRepository.isSignedIn()
            ) {
                // A null flying state counts as not flying, so sync runs. While flying, a running
                // sync is left alone rather than stopped.
                if (djiManager.isFlying().isFlying != true) {
                    sync()
                }
            } else if (!networkConnectivityManager.isNetworkAvailable() ||
                !identityRepository.isSignedIn()
            ) {
                stopSyncing()
            }
        }.catch { throwable -> Timber.tag(TAG).e(throwable) }
            .launchIn(defaultCoroutineScope)

        eventsManager.eventFlow
            .onEach { event ->
                when (event) {
                    is AutoflyEvent.FlightPathFinished -> event.task?.id
                    is AutoflyEvent.FlightTaskFinished -> event.task?.id
                    else -> null
                }?.let { taskId ->
                    onFlightTaskStopped(taskId)
                }
            }
            .catch { throwable -> Timber.tag(TAG).e(throwable) }
            .launchIn(defaultCoroutineScope)

        //copy all afl files to public folder to make these flight logs public
        copyAflToPublicExternal()
        logsCleaner.clearOldLogsDataIfNeeded()
    }

    private fun onDestroy() {
        // This also stops the flight recorder.
        stopListeningFlyingState()
        listeningDroneJob.cancelCoroutine()
        listeningDroneJob = null
        createLogJob.cancelCoroutine()
        createLogJob = null
        deleteOldLogsJob.cancelCoroutine()
        deleteOldLogsJob = null
        logsCleaner.onDestroy()
        stopSyncing()
        cancelFlightLogCreation()
        cancelScopes()
    }

    private fun startListeningFlyingState() {
        // This clears any previous collector and stops the recorder, so a reconnect does not
        // double-collect.
        stopListeningFlyingState()

        listeningFlightStateJob = djiManager.isFlyingStateFlow
            .onEach { state ->
                if (state.isTakeOffEvent() || state.isFlyingInit()) handleTakeOff()
                else if (state.isLandEvent()) handleLand()
            }
            .catch { throwable -> Timber.tag(TAG).e(throwable) }
            .launchIn(defaultCoroutineScope)

        // Listen for metadata mapping completion to know when it's safe to create flight log
        listeningMetadataJob = eventsManager.eventFlow
            .onEach { event ->
                if (event is AutoflyEvent.MetadataMappingCompleted) {
                    Timber.tag(TAG).d("MetadataMappingCompleted: checking if flight log needs to be created")
                    // If there's a pending flight log creation job, execute it now
                    flightLogCreationJob?.let { job ->
                        if (job.isActive) {
                            Timber.tag(TAG).i("MetadataMappingCompleted: flight log creation in progress, canceling and creating new flight log")
                            cancelFlightLogCreation()
                            createFlightLog()
                        }
                    }
                }
            }
            .catch { throwable -> Timber.tag(TAG).e(throwable) }
            .launchIn(defaultCoroutineScope)

        // it's possible that at the moment of flightRecordManager init a previous flight
        // left record frames without a land trigger, so we need to check the current
        // state of the flight to be able to create the correct flight record
        checkPreviousFlightState()
    }

    private fun stopListeningFlyingState() {
        listeningFlightStateJob.cancelCoroutine()
        listeningFlightStateJob = null
        listeningMetadataJob.cancelCoroutine()
        listeningMetadataJob = null
        stopRecord()
    }

    private fun handleTakeOff() {
        Timber.tag(TAG).i("handleTakeOff")
        // start flight record
        startRecord()

        // If a flight log job is already in progress (media mapping running),
        // we should create flight log from the last takeoff time instead of waiting
        flightLogCreationJob?.let { job ->
            if (job.isActive) {
                Timber.tag(TAG).i("handleTakeOff: media mapping in progress, creating flight log from last take off time")
                cancelFlightLogCreation()
                // Create flight log from the previous take off time
                createFlightLog(lastTakeOffTime)
            }
        }
    }

    private suspend fun handleLand() {
        Timber.tag(TAG).i("handleLand")
        // stop flight record
        stopRecord()

        // Wait for stabilization buffer before starting metadata mapping
        scheduleFlightLogCreation()
        // supervisorScope suspends until the child finishes. The flying-state collector therefore
        // completes handleLand before the next state, so a following takeoff already sees
        // lastTakeOffTime from this read.
        // A failed read leaves lastTakeOffTime null.
        val takeOffTime = Ref.ObjectRef<Any?>()
        supervisorScope { with(HandleLandSafeLaunchBlock(takeOffTime, this@AutoflyFlightRecordManagerImpl)) { invoke() } }
        lastTakeOffTime = takeOffTime.element as Long?
    }

    override fun createFlightLog(from: Long?) {
        // Calls that arrive within TRIGGER_INTERVAL of the last accepted one are dropped, not
        // queued. For example, if one is accepted at t=10000, a call at 11500 is ignored and one
        // at 12001 runs.
        if (System.currentTimeMillis() - landTriggerTime > TRIGGER_INTERVAL) {
            landTriggerTime = System.currentTimeMillis()
            createLogJob = ioCoroutineScope.launch(
                CoroutineExceptionHandler { _, throwable ->
                    Timber.tag(TAG).e(throwable)
                }
            ) {
                // after land finished, we should have all the records from the flight
                // so we should map flight records (with metadata loaded previously) to media
                recordsMetadataMapper.mapFlightRecordsToMedia(from)

                // Then generate flight log
                val summary = logsGenerator.createFlightLog(from)
                Timber.tag(TAG).i("createFlightLog: ${summary?.logFileName}")
                // sync logs to remote db
                sync()
            }
        }
    }

    /**
     * Returns whatever saveFlightPathRoute returns.
     */
    override suspend fun onFlightTaskStopped(taskId: String) =
        flightPathHistoryGenerator.saveFlightPathRoute(taskId)

    @Synchronized
    override fun sync(delay: Long) {
        // A call made while a sync is running is dropped, not queued. The flag is cleared on
        // success, on failure in the handler, or by stopSyncing.
        if (!isSyncing && networkConnectivityManager.isNetworkAvailable() && identityRepository.isSignedIn()) {
            isSyncing = true
            syncJob =
                ioCoroutineScope.launch(CoroutineExceptionHandler { _, throwable ->
                    Timber.tag(TAG).e(throwable)
                    // The handler sees failures but not cancellation, so stopSyncing resets the
                    // flag itself.
                    isSyncing = false
                    syncJob = null
                }) {
                    // Waits for the delay, syncs the flight logs and then the routes history, and
                    // clears isSyncing.
                    FlightRecordSyncLoop(delay, this@AutoflyFlightRecordManagerImpl).run()
                    syncJob = null
                }
        }
    }

    @Synchronized
    override fun stopSyncing() {
        isSyncing = false
        syncJob.cancelCoroutine()
        syncJob = null
    }

    override fun startRecord() {
        flightRecorder.startRecord()
    }

    override fun stopRecord() {
        flightRecorder.stopRecord()
    }

    /**
     * Check if previously that session the flight was started
     * and create flight log if we found record frames for previous flight session
     * */
    private fun checkPreviousFlightState() {
        ioCoroutineScope.launch(CoroutineExceptionHandler { _, throwable ->
            Timber.tag(TAG).e(throwable)
        }) {
            // check if drone is flying before creating flight log
            // as if it's the case we no need to trigger logs creation
            // as they will be generated from land trigger of the drone
            val isDroneFlying = djiManager.isFlying().isFlying

            // A null flying state is treated as grounded. Frames are only recovered when the drone
            // is not in the air.
            if (isDroneFlying != true) {
                // if no recordsFrames exist, it means that previous flight frames were successfully transformed to media
                val hasRecordedPoints = hasRecordedPoints()
                // if we had previous flight records left in DB means that land trigger
                // was missed and we should generate flightLog for previous session
                if (hasRecordedPoints) createFlightLog()
            }
        }
    }

    /**
     * Checks whether flight record frames are left in the database.
     *
     * @return true if record frames exist, false otherwise or on error
     */
    private suspend fun hasRecordedPoints(): Boolean {
        val result = Ref.ObjectRef<Boolean?>()
        supervisorScope { with(HasRecordedPointsRetryBlock(result, 0, this@AutoflyFlightRecordManagerImpl)) { invoke() } }
        // Returns false when the read fails as well as when there are no frames.
        return result.element ?: false
    }

    internal val lastDJILog: File? get() = getLastDJILog()

    /**
     * Get the newest flight log file from dji config flight log folder
     * */
    private fun getLastDJILog(): File? {
        // The return inside the inline lambda exits getLastDJILog itself. listFiles is null when
        // the path is not a readable directory, and maxByOrNull is null for an empty folder.
        return runCatching {
            // if flight log dir does not exist, return null as not possible to get last flight log
            val flightLogDir =
                djiManager.getFlightLogDirPath() ?: return null
            File(flightLogDir).listFiles()?.maxByOrNull {
                it.lastModified()
            }
        }.getOrNull()
    }

    /**
     * Schedule flight log creation after a delay to ensure metadata mapping is complete
     * Wait 30 seconds before creating flight log
     */
    private fun scheduleFlightLogCreation() {
        // Cancel any existing job
        cancelFlightLogCreation()

        flightLogCreationJob = ioCoroutineScope.launch(
            CoroutineExceptionHandler { _, throwable ->
                Timber.tag(TAG).e(throwable, "Error creating flight log")
            }
        ) {
            Timber.tag(TAG).d("Scheduling flight log creation after landing")
            // Waits 30000 ms. The wait is cancellable, so cancelFlightLogCreation before it ends
            // prevents createFlightLog here.
            delay(30000L)
            Timber.tag(TAG).d("Creating flight log after waiting for metadata mapping")
            createFlightLog()
        }
    }

    /**
     * Cancel any pending flight log creation
     */
    private fun cancelFlightLogCreation() {
        flightLogCreationJob?.cancel()
        flightLogCreationJob = null
    }

    /**
     * Copy all AFL files from the app's external cache dir to the public external storage.
     * one time action for each app install
     * */
    private fun copyAflToPublicExternal() {
        ioCoroutineScope.launch(CoroutineExceptionHandler { _, throwable ->
            Timber.tag(TAG).e(throwable, "Error copying AFL files to public external")
        }) {
            // Check if already done
            val isAlreadyCopied = dataStoreRepository.getBoolean("is_afl_copy_to_public_done") == true
            if (isAlreadyCopied) return@launch

            // Falls back to the storage root when no external cache dir is available.
            val intRelativePath = context.externalCacheDir?.absolutePath
                ?: Environment.getExternalStorageDirectory().absolutePath
            val folder = File(intRelativePath + File.separator + "AutoflyFlightLogs").let { if (it.exists()) it else null }
            val filesCount = folder?.listFiles()?.size ?: 0

            // A missing or empty folder still marks the copy as done.
            if (filesCount <= 0) {
                Timber.tag(TAG).d("No AFL files found to copy to public external storage")
                // set as done if no files to copy
                dataStoreRepository.setBoolean("is_afl_copy_to_public_done", true)
                return@launch
            }
            Timber.tag(TAG).d("Copying AFL files to public external storage")

            // A file that fails to copy is logged and skipped. Because the flag is still set
            // afterwards, it is not retried.
            folder?.listFiles()?.forEach { file ->
                runCatching {
                    FileHelper.saveToPublicExternal(
                        file,
                        context,
                        file.name,
                        AutoflyFlyLogsConstants.publicAFLRelativePath,
                        AutoflyFlyLogsConstants.fallbackAFLDocumentsRelativePath
                    )
                }.onFailure { throwable ->
                    Timber.tag(TAG).e("Error copying AFL file ${file.name} to public external storage: ${throwable.message}")
                }
            }
            Timber.tag(TAG).d("AFL files copied to public external storage successfully")
            // set as done after copying all files
            dataStoreRepository.setBoolean("is_afl_copy_to_public_done", true)
        }
    }

    companion object {
        private const val TAG = "AFLManager"
        private const val TRIGGER_INTERVAL = 2000L
        /**
         * This is the 5000 ms wait before sync when the autofly screen is created.
         */
        private const val SYNC_INIT_DELAY = 5000L
        private const val DETECT_OLD_RECORDS_THRESHOLD = 10000L // 10 sec
    }

    /**
     * Time of the last flight log creation trigger, used to ignore
     * triggers that come within [TRIGGER_INTERVAL] of each other
     * */
    private var landTriggerTime = System.currentTimeMillis().minus(TRIGGER_INTERVAL)
}
