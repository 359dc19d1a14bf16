/*
 * Uploads locally stored autofly flight log files to remote storage and marks the matching
 * database rows as synced. Both public entry points first fetch the current upload data and stop
 * if there is none. syncFlightLogs then loads the team's unsynced logs and uploads them one at a
 * time, while syncFlightLog uploads a single summary. Each upload finds the file in a cache
 * folder, sends it with metadata built from the summary, pauses, looks up the remote log id, and
 * writes the sync state back through dbLogs. Failures become false results, but coroutine
 * cancellation is always rethrown.
 */
package com.dorsalix.icarus.core_sdk_architecture.flight_record.sync

import android.app.Application
import android.os.Environment
import com.google.gson.Gson
import com.dorsalix.icarus.core_common.BaseManager
import com.dorsalix.icarus.core_common.formatSpeed
import com.dorsalix.icarus.core_common.helpers.FileHelper
import com.dorsalix.icarus.core_database.use_case.AutoflyFlightLogsUseCase
import com.dorsalix.icarus.core_models.local.UploadData
import com.dorsalix.icarus.core_models.local.flight_record.autofly_log.AutoflyFlightLogSummary
import com.dorsalix.icarus.core_sdk_architecture.CoreConfig
import com.dorsalix.icarus.core_sdk_architecture.sync.UploadLogsDataUseCase
import com.dorsalix.icarus.feature_aws.UploadFileManager
import com.dorsalix.icarus.feature_team_switch.FlightLogsUseCase
import java.io.File
import java.util.concurrent.CancellationException
import kotlinx.coroutines.delay
import timber.log.Timber

class AutoflyFlightLogSyncManagerImpl(
    private val context: Application,
    private val dbLogs: AutoflyFlightLogsUseCase,
    private val uploadFileManager: UploadFileManager,
    private val uploadDataUseCase: UploadLogsDataUseCase,
    private val remoteUseCase: FlightLogsUseCase,
) : BaseManager(), AutoflyFlightLogSyncManager {

    /**
     * Falls back to the shared external storage root when the app's external cache directory is
     * null, so a folder path is always produced.
     */
    private fun getCacheFolderPath(): String {
        return context.externalCacheDir?.absolutePath ?: Environment.getExternalStorageDirectory().absolutePath
    }

    override suspend fun syncFlightLogs() {
        val actualUploadData = uploadDataUseCase.getActualUploadData() ?: return
        val notSyncedLogs = try {
            // The attempt cap is passed to the database query along with the team id.
            dbLogs.getNotSyncedFlightLogs(actualUploadData.teamId, MAX_UPLOAD_ATTEMPTS)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            // A failed query is treated like having no data: the null makes the function return
            // without uploading anything.
            null
        } ?: return

        if (notSyncedLogs.isEmpty()) return
        Timber.tag(TAG).d("syncFlightLogs: not synced AFLs ${notSyncedLogs.size}")
        // Uploads run one after another, and a failed upload is only logged, so it does not stop
        // the remaining logs.
        notSyncedLogs.forEach {
            val result = uploadFlightLog(it, actualUploadData)
            Timber.tag(TAG).d("syncFlightLogs: ${it.logFileName} upload result $result")
        }
    }

    override suspend fun syncFlightLog(summary: AutoflyFlightLogSummary): Boolean {
        val actualUploadData = uploadDataUseCase.getActualUploadData() ?: return false

        return uploadFlightLog(summary, actualUploadData)
    }

    /**
     * Returns true only when the file exists, the upload succeeds and the synced row is stored;
     * every other path, including any thrown error, yields false.
     */
    private suspend fun uploadFlightLog(
        autoflyFlightLog: AutoflyFlightLogSummary,
        uploadData: UploadData,
    ): Boolean {
        return try {
            val flightLogsFolder = getCacheFolderPath() + File.separator + "AutoflyFlightLogs"
            val mediaFolder = FileHelper.createOrGetMainDirectory(flightLogsFolder)
            val file = File(mediaFolder.absolutePath, autoflyFlightLog.logFileName)
            // A missing local file counts as a failed attempt: uploadAttempts goes up by one, for
            // example from 2 to 3, so the stored count grows with each miss.
            if (file.exists().not()) {
                // increment upload attempts; a failed update is ignored
                try {
                    dbLogs.updateFlightLog(
                        autoflyFlightLog.copy(uploadAttempts = autoflyFlightLog.uploadAttempts + 1),
                    )
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Throwable) {
                }
                return false
            }
            // upload log
            val uploadKey = uploadData.uploadLogKey(file.name)
            val uploadResult = uploadFileManager.uploadFile(
                uploadKey,
                file,
                deviceId = uploadData.deviceId,
                customMetadata = getMetadata(autoflyFlightLog),
            )
            // Nothing is written to the database when the upload fails, so the attempt count stays
            // unchanged on this path.
            if (uploadResult.not()) {
                return false
            }

            // The 500 ms pause sits between the finished upload and the remote list query that
            // looks for the new log.
            delay(500)
            // sync local log flag
            val uploadedLogId = getUploadedLogId(autoflyFlightLog.logFileName)
            Timber.tag(TAG).d("uploadFlightLog: uploaded log ${autoflyFlightLog.logFileName}")
            try {
                // uploadedLogId may be null when the lookup fails or finds no match, but the row
                // is still marked synced with the upload key.
                dbLogs.updateFlightLog(
                    autoflyFlightLog.copy(
                        isSynced = true,
                        s3Path = uploadKey,
                        logDtoId = uploadedLogId,
                    ),
                )
                true
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                false
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            false
        }
    }

    /**
     * Null id lists become empty strings instead of JSON, so every metadata value is a non-null
     * string.
     */
    private fun getMetadata(autoflyFlightLog: AutoflyFlightLogSummary): Map<String, String> {
        val gson = Gson()
        val missionIdsJson = autoflyFlightLog.missionsIds?.let {
            gson.toJson(it)
        } ?: ""

        // Serialize taskIds to JSON string
        val tasksIdsJson = autoflyFlightLog.tasksIds?.let {
            gson.toJson(it)
        } ?: ""

        // Serialize jobIds to JSON string
        val jobIdsJson = autoflyFlightLog.jobIds?.let {
            gson.toJson(it)
        } ?: ""

        return mapOf(
            S3_METADATA_AFL_FLIGHT_START_DATE to autoflyFlightLog.flightStartTime.toString(),
            S3_METADATA_AFL_FLIGHT_END_DATE to autoflyFlightLog.flightEndTime.toString(),
            S3_METADATA_AFL_FLIGHT_DURATION to ((autoflyFlightLog.flightEndTime - autoflyFlightLog.flightStartTime) / 1000f).toString(),
            S3_METADATA_AFL_FLIGHT_DISTANCE to autoflyFlightLog.flightDistance.formatSpeed(),
            S3_METADATA_AFL_TAKE_OFF_LOCATION to gson.toJson(autoflyFlightLog.startLocation),
            S3_METADATA_AFL_LAND_LOCATION to gson.toJson(autoflyFlightLog.landLocation),
            S3_METADATA_AFL_VERSION to "afl",
            S3_METADATA_AFL_CODE to CoreConfig.appCode.toString(),
            S3_METADATA_AFL_DRONE_NAME to autoflyFlightLog.droneName,
            S3_METADATA_AFL_DRONE_SERIAL to autoflyFlightLog.droneSerial,
            S3_METADATA_AFL_MISSION_IDS to missionIdsJson,
            S3_METADATA_AFL_TASK_IDS to tasksIdsJson,
            S3_METADATA_AFL_JOB_IDS to jobIdsJson,
            S3_METADATA_AFL_HAS_COMMENTS to (if (autoflyFlightLog.hasComments) "1" else "0"),
        )
    }

    /**
     * Searches only the five entries returned for version "afl" for a file name ending with
     * logName; an error or no match returns null.
     */
    private suspend fun getUploadedLogId(logName: String): String? {
        return try {
            val listPageResponse = remoteUseCase.execute(
                limit = 5,
                version = "afl",
            )
            listPageResponse?.items?.find {
                it.logFileName?.endsWith(logName) == true
            }?.id
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            null
        }
    }

    companion object {
        private const val TAG = "AFLSync"
        /**
         * The attempt limit handed to the query for unsynced logs.
         */
        private const val MAX_UPLOAD_ATTEMPTS = 5
        private const val S3_METADATA_AFL_FLIGHT_START_DATE = "flightStartDate"
        private const val S3_METADATA_AFL_FLIGHT_END_DATE = "flightEndDate"
        private const val S3_METADATA_AFL_FLIGHT_DURATION = "flightDuration"
        private const val S3_METADATA_AFL_FLIGHT_DISTANCE = "flightDistance"
        private const val S3_METADATA_AFL_TAKE_OFF_LOCATION = "takeOffLocation"
        private const val S3_METADATA_AFL_LAND_LOCATION = "landLocation"
        private const val S3_METADATA_AFL_VERSION = "version"
        private const val S3_METADATA_AFL_CODE = "code"
        private const val S3_METADATA_AFL_DRONE_NAME = "droneName"
        private const val S3_METADATA_AFL_DRONE_SERIAL = "deviceSerial"
        private const val S3_METADATA_AFL_MISSION_IDS = "missionIds"
        private const val S3_METADATA_AFL_TASK_IDS = "taskIds"
        private const val S3_METADATA_AFL_JOB_IDS = "jobIds"
        private const val S3_METADATA_AFL_HAS_COMMENTS = "hasComments"
    }
}
