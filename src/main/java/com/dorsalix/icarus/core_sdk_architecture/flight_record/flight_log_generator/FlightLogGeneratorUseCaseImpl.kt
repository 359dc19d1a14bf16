/*
 * Turns the flight record frames stored since a start time into a flight log, writes it as a JSON
 * file and saves a summary of it. createFlightLog picks the start time, loads the frames up to now
 * from the records database and hands them to generateFlightLog. generateFlightLog builds a header
 * from cached user, device, company and team data plus the drone's identifiers, and attaches the
 * frames as the route. Failures inside the work are logged instead of thrown, so the caller gets
 * null whenever a log is skipped or fails.
 */
package com.dorsalix.icarus.core_sdk_architecture.flight_record.flight_log_generator

import com.dorsalix.icarus.core_common.BaseManager
import com.dorsalix.icarus.core_common.DateUtil
import com.dorsalix.icarus.core_common.extensions.cachedCompany
import com.dorsalix.icarus.core_common.extensions.cachedDevice
import com.dorsalix.icarus.core_common.extensions.cachedDeviceId
import com.dorsalix.icarus.core_common.extensions.cachedDeviceName
import com.dorsalix.icarus.core_common.extensions.cachedUser
import com.dorsalix.icarus.core_common.extensions.toLogSummary
import com.dorsalix.icarus.core_database.use_case.AutoflyFlightLogsUseCase
import com.dorsalix.icarus.core_database.use_case.FlightRecordFramesUseCase
import com.dorsalix.icarus.core_datastore.DataStoreRepository
import com.dorsalix.icarus.core_models.local.flight_record.Action
import com.dorsalix.icarus.core_models.local.flight_record.ActionType
import com.dorsalix.icarus.core_models.local.flight_record.FlightRecordPoint
import com.dorsalix.icarus.core_models.local.flight_record.autofly_log.AutoflyFlightLog
import com.dorsalix.icarus.core_models.local.flight_record.autofly_log.AutoflyFlightLogHeader
import com.dorsalix.icarus.core_models.local.flight_record.autofly_log.AutoflyFlightLogSummary
import com.dorsalix.icarus.core_sdk_architecture.AutoflyDJIManager
import com.dorsalix.icarus.core_sdk_architecture.CoreConfig
import com.dorsalix.icarus.core_sdk_architecture.TeamsManager
import com.dorsalix.icarus.core_sdk_architecture.flight_record.totalDistance
import com.dorsalix.icarus.core_sdk_architecture.flight_record.file_writer.AFLFileWriter

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope

import timber.log.Timber

class FlightLogGeneratorUseCaseImpl(
    private val recordsDB: FlightRecordFramesUseCase,
    private val flightLogsDB: AutoflyFlightLogsUseCase,
    private val dataStoreRepository: DataStoreRepository,
    private val teamsManager: TeamsManager,
    private val recordsFileWriter: AFLFileWriter,
    private val djiManager: AutoflyDJIManager,
) : BaseManager(), FlightLogGeneratorUseCase {

    /**
     * Returns the saved summary, or null when no start time is known, too few frames exist or any
     * step fails; result is set inside the child coroutine, and supervisorScope waits for that
     * child before returning it.
     */
    override suspend fun createFlightLog(from: Long?): AutoflyFlightLogSummary? {
        var result: AutoflyFlightLogSummary? = null
        supervisorScope {
            // Under supervisorScope a failing child neither cancels the scope nor rethrows, so
            // this handler only logs and result stays null.
            val uncaughtExceptionHandler = CoroutineExceptionHandler { coroutineContext, throwable ->
                Timber.tag(TAG).e("Error at createFlightLog: " + throwable.message)
            }
            launch(uncaughtExceptionHandler) {
                // An explicit from wins; otherwise the stored last take-off time is used, and if
                // that is also missing no log is made.
                val fromValue = from ?: dataStoreRepository.getLong("last_take_off_time").takeIf { it != null } ?: return@launch
                val now = System.currentTimeMillis()
                Timber.tag(TAG).i("Creating autofly flight log from: $fromValue to: $now")
                val flightRecords =
                    recordsDB.getFlightRecords(from = fromValue, to = now).takeIf { it -> it.size > 2 } ?: return@launch
                // The name comes from the start time, not the current time, formatted with the
                // given date pattern.
                val fileName = "AutoflyFlightRecord_${DateUtil.dateFormattedPatterned(fromValue, "yyyy-MM-dd_[HH-mm-ss]")}"
                generateFlightLog(flightRecords)?.let { log ->
                    recordsFileWriter.writeAFLToFile(log, "AutoflyFlightLogs", fileName.plus(".json"))
                    val summary = log.toLogSummary(fileName = fileName.plus(".json"))
                    // This inner scope waits for the save to finish, but its handler swallows any
                    // save error, so the summary is still returned when the database write fails.
                    supervisorScope {
                        launch(CoroutineExceptionHandler { coroutineContext, throwable ->
                            // A failed database save is ignored
                        }) {
                            flightLogsDB.saveFlightLog(summary)
                        }
                    }
                    Timber.tag(TAG).i("Autofly flight log saved: $fileName.json; " + flightRecords.size)
                    result = summary
                }
            }
        }
        return result
    }

    /**
     * Returns null only for an empty list; the first and last frames in the given order supply the
     * take-off and landing locations and the start and end times.
     */
    private suspend fun generateFlightLog(flights: List<FlightRecordPoint>): AutoflyFlightLog? {
        val device = dataStoreRepository.cachedDevice()
        val user = dataStoreRepository.cachedUser()
        val teamId = user?.activeTeamAndCompany?.teamId

        val teamName = teamId?.let { teamsManager.getTeamById(it) }?.teamName
        val company = dataStoreRepository.cachedCompany()
        val firstFlightPoint = flights.firstOrNull() ?: return null
        val lastFlightPoint = flights.lastOrNull() ?: return null
        val header = AutoflyFlightLogHeader(
            timestamp = System.currentTimeMillis(),
            appCode = CoreConfig.appCode,
            appName = CoreConfig.appName,
            droneSerial = djiManager.droneSerial ?: "",
            rcSerial = djiManager.gcsSerial ?: "",
            droneName = djiManager.droneName ?: "",
            takeOffLocation = firstFlightPoint.droneLocation,
            landLocation = lastFlightPoint.droneLocation,
            flightStartTime = firstFlightPoint.timestamp,
            flightEndTime = lastFlightPoint.timestamp,
            flightDistance = flights.totalDistance(),
            userId = user?.id,
            userName = user?.fullName,
            teamId = teamId,
            teamName = teamName,
            companyId = user?.activeTeamAndCompany?.companyId ?: company?.id,
            companyName = company?.name,
            deviceId = device?.id ?: dataStoreRepository.cachedDeviceId(),
            deviceName = device?.name ?: dataStoreRepository.cachedDeviceName(),
            missionIds = flights.mapNotNull { it.inspectionContext?.missionId }.distinct(),
            taskIds = flights.mapNotNull { it.inspectionContext?.taskId }.distinct(),
            jobIds = flights.mapNotNull { it.inspectionContext?.jobId }.distinct(),
            geofenceBreachCount = flights.count {
                // Counts frames whose parameterless action is a cancelled geofence return-to-home;
                // a count of 0 becomes null, while 3 stays 3.
                it.action is Action.ActionWithoutParams &&
                    (it.action as? Action.ActionWithoutParams)?.type == ActionType.GEOFENCE_RTH_CANCELED
            }.takeIf { it != 0 },
        )
        return AutoflyFlightLog(
            header = header,
            route = flights,
        )
    }

    companion object {
        private const val TAG = "AFLGenerator"
    }
}
