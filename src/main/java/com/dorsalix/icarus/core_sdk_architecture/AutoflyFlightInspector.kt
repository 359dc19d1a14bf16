/*
 * Records flights in a local database from the drone's flying-state changes, and hands each
 * finished flight's log file to an export step that subclasses supply. A lifecycle observer starts
 * watching product connectivity on ON_CREATE and tears everything down on ON_DESTROY. While a
 * product is connected, a second collector turns flying-state changes into take-off and landing
 * handlers. Take-off inserts a record with start time, location, log index and the cached user,
 * team and device details. Landing finds that record by log index and completes it, or inserts a
 * landing-only record. The newest text log whose timestamp fits the flight window is then
 * attached, copied to public storage and passed to startLogsExportWorker.
 */
package com.dorsalix.icarus.core_sdk_architecture

import android.app.Application
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.dorsalix.icarus.core_common.BaseManager
import com.dorsalix.icarus.core_common.DateUtil
import com.dorsalix.icarus.core_common.asAutoflyLocation2D
import com.dorsalix.icarus.core_common.cancelCoroutine
import com.dorsalix.icarus.core_common.flightLogTimestamp
import com.dorsalix.icarus.core_common.lastModifiedSecure
import com.dorsalix.icarus.core_common.app_events.AutoflyEventsManager
import com.dorsalix.icarus.core_common.extensions.cachedDevice
import com.dorsalix.icarus.core_common.extensions.cachedDeviceId
import com.dorsalix.icarus.core_common.extensions.cachedUser
import com.dorsalix.icarus.core_common.helpers.FileHelper
import com.dorsalix.icarus.core_database.FlightInfoDao
import com.dorsalix.icarus.core_database.models.toEntity
import com.dorsalix.icarus.core_database.models.toModel
import com.dorsalix.icarus.core_datastore.DataStoreRepository
import com.dorsalix.icarus.core_models.local.AutoflyEvent
import com.dorsalix.icarus.core_models.local.AutoflyFlightInfo
import com.dorsalix.icarus.core_models.local.AutoflyLocationCoordinate2D
import com.dorsalix.icarus.core_models.local.FlyingState
import com.dorsalix.icarus.core_models.rest.Device
import com.dorsalix.icarus.core_models.rest.TeamUser
import com.dorsalix.icarus.core_models.rest.User
import com.dorsalix.icarus.core_sdk_architecture.flight_record.AutoflyFlyLogsConstants
import java.io.File
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import timber.log.Timber

/**
 * AutoflyFlightInspector manager class handles taking off/landing events and record them
 * */
abstract class AutoflyFlightInspector(
    internal val context: Application,
    private val djiManager: AutoflyDJIManager,
    internal val dataStoreRepository: DataStoreRepository,
    private val flightInfoDao: FlightInfoDao,
    internal val teamsManager: TeamsManager,
    private val eventsManager: AutoflyEventsManager? = null
) : BaseManager() {
    companion object {
        private const val TAG = "FlightInspector"
        /**
         * Tolerance in milliseconds added on both sides of a flight's start–end window when a log
         * file's timestamp is matched. For example, a flight from 10:00:00 to 10:15:00 accepts
         * logs stamped from 09:59:40 to 10:15:20.
         */
        private const val SAFE_LOG_TIME_CHECK = 20 * 1000L // 20 seconds
        /**
         * Minimum gap in milliseconds between two handled take-off events, or two handled landing
         * events. A repeat that comes 2000 ms or less after the previous one is ignored.
         */
        private const val TRIGGER_INTERVAL = 2 * 1000L // 2 seconds
    }

    /**
     * Connectivity collector, created in onCreate and cancelled in onDestroy.
     */
    private var listeningDroneJob: Job? = null

    /**
     * Flying-state collector, which exists only while the connectivity flow last reported a
     * connected product.
     */
    private var listeningFlyingStateJob: Job? = null

    // starts and stops inspection with the app lifecycle
    val appLifecycleObserver by lazy {
        // Only ON_CREATE and ON_DESTROY act, so other lifecycle events leave collection running.
        LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_CREATE -> {
                    onCreate()
                }

                Lifecycle.Event.ON_DESTROY -> {
                    onDestroy()
                }

                else -> Unit
            }

        }
    }

    /**
     * Set TRIGGER_INTERVAL in the past so the first event after construction passes the throttle.
     * For example, an event 5 ms later gives a gap of 2005 ms, which is above the limit.
     */
    private var takeOffTriggeredTime = System.currentTimeMillis() - TRIGGER_INTERVAL
    private var landTriggeredTime = System.currentTimeMillis() - TRIGGER_INTERVAL

    /**
     * Last accepted take-off time, set by onTakeOff or checkInitState. Before any take-off it is
     * still the back-dated construction value.
     */
    fun getTakeOffTime(): Long = takeOffTriggeredTime

    private fun onCreate() {
        // Calls onDestroy first so that a repeated ON_CREATE starts with no collectors from an
        // earlier run.
        onDestroy()
        // Each connectivity value restarts or stops flying-state collection. A repeated true
        // restarts it, because startListening cancels the previous collector first. An error is
        // logged and ends this collection.
        listeningDroneJob = djiManager.isProductConnectedFlow.onEach { isConnected ->
            if (isConnected) {
                startListening()
            } else {
                stopListening()
            }
        }.catch { error ->
            Timber.tag(TAG).e(error)
        }.launchIn(defaultCoroutineScope)
        // The one-time log copy is started whether or not a product is connected.
        copyDjiLogsToPublicFolder()
    }

    private fun onDestroy() {
        // Stops flying-state collection, then connectivity collection, then the manager's scopes.
        stopListening()
        listeningDroneJob.cancelCoroutine()
        listeningDroneJob = null
        cancelScopes()
    }

    private fun startListening() {
        stopListening()
        // Each state is logged and dispatched. The database work itself is launched on
        // ioCoroutineScope by the handlers.
        listeningFlyingStateJob = djiManager.isFlyingStateFlow.onEach { state ->
            Timber.tag(TAG).i("isFlyingStateFlow: $state")
            onFlyingStateChange(state)
        }.catch { error ->
            Timber.tag(TAG).e(error)
        }.launchIn(defaultCoroutineScope)

        // Covers connecting while the aircraft is already airborne, when no take-off transition
        // will arrive on the flow.
        checkInitState()
    }

    private fun stopListening() {
        listeningFlyingStateJob.cancelCoroutine()
        listeningFlyingStateJob = null
    }

    private suspend fun onFlyingStateChange(flyingState: FlyingState) {
        // States that are neither a take-off nor a landing event are ignored.
        if (flyingState.isTakeOffEvent()) {
            onTakeOff()
        } else if (flyingState.isLandEvent()) {
            onLand()
        }
    }

    private fun checkInitState() {
        // Nothing is recorded until the product reports that it is initialised.
        if (!djiManager.isProductInit()) {
            return
        }
        val checkInitStateExceptionHandler = CoroutineExceptionHandler { _, throwable ->
            Timber.tag(TAG).e(throwable)
        }
        ioCoroutineScope.launch(checkInitStateExceptionHandler) {
            val isFlyingState = djiManager.isFlying()
            // A null isFlying counts as not flying.
            if (isFlyingState.isFlying != true) {
                return@launch
            }
            // With no current log index there is nothing to match, so no record is made. An
            // existing record for the index means take-off was already stored, which prevents
            // duplicates on reconnect.
            val logIndex = djiManager.getCurrentKeyLog() ?: return@launch
            val existingInfo = getFlightInfoByFlightLogIndex(logIndex)
            if (existingInfo != null) {
                return@launch
            }
            // The start time is when the inspector noticed the flight, which may be later than the
            // real take-off.
            val takeOffTime = System.currentTimeMillis()
            val flightInfo = getFlightInfo(
                startTime = takeOffTime,
                takeOffCoordinate = djiManager.aircraftLocation3D?.asAutoflyLocation2D(),
                flightLogIndex = logIndex
            )
            saveFlightInfo(flightInfo)
            // Setting the throttle time here also makes a take-off event that arrives within
            // TRIGGER_INTERVAL afterwards return early.
            takeOffTriggeredTime = System.currentTimeMillis()
            // Stored under the same key that onTakeOff writes.
            dataStoreRepository.setLong("last_take_off_time", getTakeOffTime())
        }
    }

    private suspend fun onTakeOff() {
        val currentTime = System.currentTimeMillis()
        // For example, events at t=10000 and t=11500 are 1500 ms apart, so the second one returns
        // here.
        if (currentTime - takeOffTriggeredTime <= TRIGGER_INTERVAL) {
            Timber.tag(TAG).i("takeOff: not executing because takeOffTriggeredTime < ${TRIGGER_INTERVAL / 1000} seconds")
            return
        }
        // The time is recorded before the coroutine starts, so the throttle holds even if the save
        // fails later.
        takeOffTriggeredTime = currentTime
        val onTakeOffExceptionHandler = CoroutineExceptionHandler { _, throwable ->
            Timber.tag(TAG).e(throwable)
        }
        ioCoroutineScope.launch(onTakeOffExceptionHandler) {
            val takeOffTime = System.currentTimeMillis()
            val location = djiManager.aircraftLocation3D?.asAutoflyLocation2D()
            // The log index may be null. The record is still saved, but a later landing cannot
            // find it by index.
            val logIndex = djiManager.getCurrentKeyLog()
            Timber.tag(TAG).i("onTakeOff: saving take off info: $takeOffTime; $logIndex; $location")
            val flightInfo = getFlightInfo(
                startTime = takeOffTime,
                takeOffCoordinate = location,
                flightLogIndex = logIndex,
            )
            saveFlightInfo(flightInfo)
            Timber.tag(TAG).i("onTakeOff: saved $flightInfo")
            // Stores the time captured inside the coroutine, which can differ slightly from
            // takeOffTriggeredTime.
            dataStoreRepository.setLong("last_take_off_time", takeOffTime)
        }
    }

    private suspend fun onLand() {
        Timber.tag(TAG).i("onLand")
        val currentTime = System.currentTimeMillis()
        if (currentTime - landTriggeredTime <= TRIGGER_INTERVAL) {
            Timber.tag(TAG).i("onLand: not executing because landTriggeredTime < ${TRIGGER_INTERVAL / 1000} seconds")
            return
        }
        landTriggeredTime = currentTime
        val onLandExceptionHandler = CoroutineExceptionHandler { _, throwable ->
            Timber.tag(TAG).e(throwable)
        }
        ioCoroutineScope.launch(onLandExceptionHandler) {
            val logIndex = djiManager.getCurrentKeyLog()
            // Looks up the take-off record by the current log index. A null index gives null
            // without a query.
            val takeOffInfo = getFlightInfoByFlightLogIndex(logIndex)
            val takeOffTime = takeOffInfo?.startTime
            Timber.tag(TAG).i("onLand: logIndex = $logIndex; takeOffTime = $takeOffTime; takeOffEntity = $takeOffInfo")
            // No matching take-off was found, so a landing-only record is inserted. Its returned
            // row id is copied into entityId before the export step updates the record again.
            if (takeOffInfo == null || takeOffTime == null) {
                val landTime = System.currentTimeMillis()
                val landLocation = djiManager.aircraftLocation3D?.asAutoflyLocation2D()
                val flightInfo = getFlightInfo(
                    endTime = landTime,
                    landCoordinate = landLocation,
                    flightLogIndex = logIndex,
                )
                val id = saveFlightInfo(flightInfo)
                val landFlightInfo = flightInfo.copy(entityId = id)
                Timber.tag(TAG).i("onLand: created, flightInfo = $landFlightInfo")
                startFlightLogsExportWorker(landFlightInfo)
            } else {
                // The stored take-off record is completed only when DateUtil reports a difference
                // of 0 days. Otherwise a new landing-only record is created.
                val daysDiff = DateUtil.getDateDiffDays(takeOffTime, System.currentTimeMillis())
                Timber.tag(TAG).i("onLand: days diff = $daysDiff")
                if (daysDiff == 0L) {
                    val totalDistance = djiManager.getTotalFlightDistance()
                    val takeOffDistance = takeOffInfo.distance
                    // Flight distance is the growth of the aircraft's total distance counter since
                    // take-off. For example, 1250.0 at landing minus 1000.0 stored at take-off
                    // gives 250.0. If either value is missing, the distance becomes null.
                    val flightDistance = if (takeOffDistance != null && totalDistance != null) {
                        totalDistance - takeOffDistance
                    } else {
                        null
                    }
                    val landTime = System.currentTimeMillis()
                    val landLocation = djiManager.aircraftLocation3D?.asAutoflyLocation2D()
                    // The start time, take-off coordinate, log index and entityId are kept from
                    // the stored record.
                    val updatedLandFlightInfo = takeOffInfo.copy(
                        endTime = landTime,
                        landCoordinate = landLocation,
                        distance = flightDistance?.toFloat()
                    )
                    updateFlightInfo(updatedLandFlightInfo)
                    Timber.tag(TAG).i("onLand: updated, flightInfo: $updatedLandFlightInfo")
                    startFlightLogsExportWorker(updatedLandFlightInfo)
                } else {
                    // Handled the same way as the branch with no matching record.
                    val landTime = System.currentTimeMillis()
                    val landLocation = djiManager.aircraftLocation3D?.asAutoflyLocation2D()
                    val flightInfo = getFlightInfo(
                        endTime = landTime,
                        landCoordinate = landLocation,
                        flightLogIndex = logIndex,
                    )
                    val id = saveFlightInfo(flightInfo)
                    val landFlightInfo = flightInfo.copy(entityId = id)
                    Timber.tag(TAG).i("onLand: created, flightInfo = $landFlightInfo")
                    startFlightLogsExportWorker(landFlightInfo)
                }
            }
        }
    }

    private suspend fun startFlightLogsExportWorker(flightInfo: AutoflyFlightInfo? = null) {
        Timber.tag(TAG).i("startFlightLogsExportWorker logs path = ${djiManager.getFlightLogDirPath()}")
        // Works on a copy, so the caller's instance is left as it was.
        val flightInfoMapped = flightInfo?.copy()
        val logsPath = djiManager.getFlightLogDirPath()
        // With no log directory the export is skipped, and the reason is reported through the
        // optional events manager.
        if (logsPath == null) {
            eventsManager?.provideEvent(AutoflyEvent.FlightLogExportSkipped("no_log_directory"))
            return
        }
        val dir = File(logsPath)
        // Picks the most recently modified text file. listFiles returns null for a missing or
        // unreadable directory, which leaves the file null.
        val fallbackLogFile = dir.listFiles()
            ?.filter { FileHelper.isTxt(it) }
            ?.maxByOrNull { it.lastModifiedSecure() }
        val creationTime = fallbackLogFile.flightLogTimestamp()
        // The file is accepted only when its flightLogTimestamp lies inside the flight window.
        val isLogTimeCorrect = fallbackLogFile.isFlightLogForInfo(flightInfoMapped)
        Timber.tag(TAG).i(
            "startFlightLogsExportWorker flightLog = ${fallbackLogFile?.path}; creationTime = $creationTime; isLogTimeCorrect = $isLogTimeCorrect"
        )
        // The reported reason tells a missing file apart from a timestamp outside the window.
        if (!isLogTimeCorrect || fallbackLogFile == null) {
            Timber.tag(TAG).e("startFlightLogsExportWorker: isLogTimeCorrect = false or log file = null; not starting export worker")
            eventsManager?.provideEvent(
                AutoflyEvent.FlightLogExportSkipped(
                    if (fallbackLogFile == null) "no_log_file" else "log_time_incorrect"
                )
            )
            return
        }
        // A landing-only record takes the log's timestamp as its start time, and the log's
        // absolute path is attached. With a null flightInfo this stays null and nothing is
        // updated, but the export still runs.
        val flightInfoWithLog = flightInfoMapped?.copy(
            startTime = flightInfoMapped.startTime ?: creationTime,
            flightLogFileName = fallbackLogFile.absolutePath
        )
        flightInfoWithLog?.let {
            updateFlightInfo(it)
        }
        Timber.tag(TAG).i(
            "startFlightLogsExportWorker, starting export: isLogTimeCorrect = true; deviceId = ${
                dataStoreRepository.cachedDeviceId()
            }; flight info = $flightInfoWithLog; log = ${fallbackLogFile.path}"
        )

        // A failed public copy is caught and logged, so it cannot stop the export below.
        supervisorScope {
            // keep a public copy of the exported log
            try {
                FileHelper.saveToPublicExternal(
                    sourceFile = fallbackLogFile,
                    context = context,
                    targetFileName = fallbackLogFile.name,
                    publicRelativePath = AutoflyFlyLogsConstants.publicDJIRelativePath,
                    fallbackFilesSubfolder = AutoflyFlyLogsConstants.fallbackDJIDocumentsRelativePath
                )
            } catch (error: Throwable) {
                Timber.tag(TAG).e("Error copying DJI file ${fallbackLogFile.name} to public external storage: ${error.message}")
            }
        }

        // The export receives the accepted file's absolute path and the record with the log
        // attached.
        startLogsExportWorker(logsPath = fallbackLogFile.absolutePath, flightInfo = flightInfoWithLog)
    }

    /**
     * Returns false for a null file or one with no timestamp. Otherwise the window's start falls
     * back to the log's own timestamp and its end falls back to now. For example, a flight from
     * 10:00:00 to 10:20:00 widens to 09:59:40–10:20:20, so a log stamped 09:59:50 passes.
     */
    private fun File?.isFlightLogForInfo(flightInfo: AutoflyFlightInfo?): Boolean {
        if (this == null) return false
        val startTime = this.flightLogTimestamp()
        if (startTime == null) {
            Timber.tag(TAG).d("isFlightLogForInfo: no start time parsed in file name")
            return false
        }
        // With no stored start time, the log's own timestamp is the start, so in practice only the
        // upper bound can reject it.
        val start = flightInfo?.startTime ?: startTime
        val end = flightInfo?.endTime ?: System.currentTimeMillis()

        val startWithOffset = start - SAFE_LOG_TIME_CHECK
        val endWithOffset = end + SAFE_LOG_TIME_CHECK

        Timber.tag(TAG).d(
            "isFlightLogForInfo: " +
                    "file = ${this.name}; " +
                    "start = ${DateUtil.dateFormatted(startWithOffset)}; " +
                    "end = ${DateUtil.dateFormatted(endWithOffset)}; " +
                    "flight info = $flightInfo"
        )

        return FileHelper.isTxt(this) && startTime in startWithOffset..endWithOffset
    }

    /**
     * Returns null without a query when the index is null. Otherwise it maps the DAO's result, if
     * any, to the model.
     */
    private suspend fun getFlightInfoByFlightLogIndex(flightLogIndex: Int?): AutoflyFlightInfo? {
        if (flightLogIndex == null) return null
        return flightInfoDao.getFlightInfoByStartTime(flightLogIndex)?.toModel()
    }

    /**
     * Returns the id the DAO gives the inserted row. onLand stores it as entityId.
     */
    private suspend fun saveFlightInfo(flightInfo: AutoflyFlightInfo): Long {
        return flightInfoDao.saveFlightInfo(flightInfo.toEntity())
    }

    private suspend fun updateFlightInfo(flightInfo: AutoflyFlightInfo) {
        flightInfoDao.updateFlightInfo(flightInfo.toEntity())
    }

    private suspend fun getFlightInfo(
        startTime: Long? = null,
        endTime: Long? = null,
        takeOffCoordinate: AutoflyLocationCoordinate2D? = null,
        landCoordinate: AutoflyLocationCoordinate2D? = null,
        flightLogIndex: Int? = null,
    ): AutoflyFlightInfo {
        // If a lookup throws, the lookups after it are skipped and the values already read are
        // kept. The record is then built with nulls for the rest.
        var device: Device? = null
        var user: User? = null
        var activeTeam: TeamUser? = null
        supervisorScope {
            try {
                device = dataStoreRepository.cachedDevice()
                user = dataStoreRepository.cachedUser()
                // The team is looked up by the user's active team id, which may be null.
                activeTeam = teamsManager.getTeamById(user?.activeTeamAndCompany?.teamId)
            } catch (error: Throwable) {
                Timber.tag(TAG).e(error, "getFlightInfo: failed to load device, user or team")
            }
        }

        val droneSerialNumber = djiManager.droneSerial
        // The current total distance counter is stored as the record's distance, and onLand later
        // subtracts it from the landing total.
        val totalDistance = djiManager.getTotalFlightDistance()?.toFloat()
        val userId = user?.id
        val userFullName = user?.fullName
        val companyId = user?.activeTeamAndCompany?.companyId
        val teamId = user?.activeTeamAndCompany?.teamId
        val teamName = activeTeam?.teamName
        val deviceId = device?.id
        val deviceName = device?.name

        return AutoflyFlightInfo(
            startTime = startTime,
            endTime = endTime,
            takeOffCoordinate = takeOffCoordinate,
            landCoordinate = landCoordinate,
            flightLogIndex = flightLogIndex,
            serialNumber = droneSerialNumber,
            distance = totalDistance,
            deviceId = deviceId,
            deviceName = deviceName,
            teamId = teamId,
            teamName = teamName,
            userId = userId,
            userName = userFullName,
            companyId = companyId,
        )
    }

    /**
     * Copies the DJI flight logs once from the DJI log directory to public external storage.
     * */
    private fun copyDjiLogsToPublicFolder() {
        // The done flag is set after the loop even when single files fail, and also when the
        // directory has no files. If getFlightLogDirPath returns null, the flag stays unset and
        // the next ON_CREATE tries again.
        ioCoroutineScope.launch(defExpHandler) {
            val copyDone = dataStoreRepository.getBoolean("is_dji_logs_copy_to_public_done")
            if (copyDone == true) return@launch

            val logsPath = djiManager.getFlightLogDirPath() ?: return@launch
            val logsFile = File(logsPath)
            // A directory that does not exist, or that cannot be listed, counts as having zero
            // files.
            val filesNumber = if (logsFile.exists()) logsFile.listFiles()?.size ?: 0 else 0
            if (filesNumber <= 0) {
                Timber.tag(TAG).d("No DJI logs found to copy to public external storage")
                dataStoreRepository.setBoolean("is_dji_logs_copy_to_public_done", true)
                return@launch
            }

            Timber.tag(TAG).d("Copying DJI files to public external storage")
            // Each file is copied on its own. A failure is logged and the loop goes on to the next
            // file.
            logsFile.listFiles()?.forEach { file ->
                try {
                    FileHelper.saveToPublicExternal(
                        sourceFile = file,
                        context = context,
                        targetFileName = file.name,
                        publicRelativePath = AutoflyFlyLogsConstants.publicDJIRelativePath,
                        fallbackFilesSubfolder = AutoflyFlyLogsConstants.fallbackDJIDocumentsRelativePath
                    )
                } catch (error: Throwable) {
                    Timber.tag(TAG).e("Error copying DJI file ${file.name} to public external storage: ${error.message}")
                }
            }
            Timber.tag(TAG).d("DJI files copied to public external storage successfully")
            dataStoreRepository.setBoolean("is_dji_logs_copy_to_public_done", true)
        }
    }

    /**
     * Subclasses start the export of one log file here. It is called only from
     * startFlightLogsExportWorker, with the accepted file's absolute path.
     */
    abstract fun startLogsExportWorker(logsPath: String, flightInfo: AutoflyFlightInfo? = null)
}
