/*
 * Uploads a flight log file to remote storage along with flight metadata, and records a sync entry
 * in the database once the upload succeeds. exportLogs looks up the flight info through the DAO
 * and skips logs that already have a sync record unless forced. It then calls uploadFile, which
 * gets the current upload data from the use case and builds metadata through
 * metadataFromFlightInfo. A failed upload throws, so no sync record is written for it.
 */
package com.dorsalix.icarus.feature_logs_export

import com.google.gson.Gson
import com.dorsalix.icarus.core_common.flightLogTimestampSafe
import com.dorsalix.icarus.core_common.oneDigitAfterDot
import com.dorsalix.icarus.core_database.FlightInfoDao
import com.dorsalix.icarus.core_database.models.toEntity
import com.dorsalix.icarus.core_database.models.toModel
import com.dorsalix.icarus.core_models.local.AutoflyFlightInfo
import com.dorsalix.icarus.core_models.local.AutoflyFlightLogSync
import com.dorsalix.icarus.core_sdk_architecture.flight_record.AutoflyFlightDataProvider
import com.dorsalix.icarus.core_sdk_architecture.sync.UploadLogsDataUseCase
import com.dorsalix.icarus.feature_aws.UploadFileManager
import java.io.File
import timber.log.Timber

class LogsExportManager(
    private val uploadFileManager: UploadFileManager,
    private val flightInfoDao: FlightInfoDao,
    private val uploadDataUseCase: UploadLogsDataUseCase,
    private val flightDataProvider: AutoflyFlightDataProvider
) {

    // uploads a single flight log and records it as synced
    suspend fun exportLogs(logPath: String, flightInfoId: Long? = null, force: Boolean = false) {
        // An explicit id takes priority; otherwise the log path itself is used as the lookup name.
        val flightInfo = if (flightInfoId != null) {
            flightInfoDao.getFlightInfoById(flightInfoId)
        } else {
            flightInfoDao.getFlightInfoByLogName(logPath)
        }?.toModel()
        val file = File(logPath)
        // The sync record's creation time falls back from start time to end time to a timestamp
        // taken from the file itself.
        val flightStartTime = flightInfo?.startTime
            ?: flightInfo?.endTime
            ?: file.flightLogTimestampSafe()
        val syncedFile = flightInfoDao.getSyncedFlightLogByName(logPath)
        // if the log was already synced and this is not forced upload just return
        if (!force && syncedFile != null) {
            return
        }
        val uploadResult = uploadFile(file, flightInfo)
        Timber.tag(TAG).i("exportLogs: upload result $uploadResult for $logPath")

        // Throwing here stops the save below, so callers must catch this to keep going after a
        // failed upload.
        if (!uploadResult) {
            throw IllegalStateException("Flight log upload failed for $logPath")
        }

        // A forced re-upload of an already synced log keeps its existing record instead of adding
        // a second one.
        if (syncedFile == null) {
            flightInfoDao.saveSyncedFlightLog(
                AutoflyFlightLogSync(
                    fileName = logPath,
                    creationTime = flightStartTime,
                    flightLogInfoId = flightInfo?.entityId
                ).toEntity()
            )
        }
    }

    private suspend fun uploadFile(file: File, flightInfo: AutoflyFlightInfo? = null): Boolean {
        // Without upload data this returns false, which makes exportLogs throw.
        val uploadData = uploadDataUseCase.getActualUploadData() ?: return false
        val metadata = metadataFromFlightInfo(flightInfo)
        return uploadFileManager.uploadFile(
            key = uploadData.uploadLogKey(file.name),
            file = file,
            deviceId = uploadData.deviceId,
            customMetadata = metadata
        )

    }

    private suspend fun metadataFromFlightInfo(flightInfo: AutoflyFlightInfo? = null): Map<String, String> {
        val startTime = flightInfo?.startTime
        val endTime = flightInfo?.endTime
        // For example, a start of 1000 and an end of 61500 give 60.5, which the map reports as
        // "60".
        val duration = if (startTime != null && endTime != null) {
            (endTime - startTime) / 1000f
        } else {
            null
        }
        val takeOffCoordinate = flightInfo?.takeOffCoordinate?.let {
            LogsExportCoordinates(
                lat = it.latitude,
                long = it.longitude
            )
        }
        val distance = flightInfo?.let {
            flightDataProvider.getFlightDistanceByFlightInfo(it)
        }
        val gson = Gson()

        // Missing values become empty strings, so the map always holds all eight keys. The
        // take-off point is serialized as LogsExportCoordinates, but the landing point is
        // serialized as its own object.
        return mapOf(
            "flightStartDate" to (startTime?.toString() ?: ""),
            "flightEndDate" to (endTime?.toString() ?: ""),
            "flightDuration" to (duration?.toInt()?.toString() ?: ""),
            "flightDistance" to (distance?.oneDigitAfterDot() ?: ""),
            "takeOffLocation" to (takeOffCoordinate?.let { gson.toJson(it) } ?: ""),
            "landLocation" to (flightInfo?.landCoordinate?.let { gson.toJson(it) } ?: ""),
            "version" to LogsExportConfig.appVersion,
            "code" to (LogsExportConfig.appCode?.toString() ?: "")
        )
    }

    companion object {
        private const val TAG = "LogsExportManager"
    }
}
