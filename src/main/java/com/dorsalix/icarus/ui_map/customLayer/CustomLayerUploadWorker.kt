/*
 * A WorkManager coroutine worker that uploads one file, whose path and device id arrive in the
 * work input data, through UploadFileManager. The storage key combines the current identity id, a
 * task id built from the file's last-modified time, and the file name. If the path or the device
 * id is missing, the work fails. A true or false upload result maps to success or failure, and any
 * thrown error asks WorkManager to retry.
 */
package com.dorsalix.icarus.ui_map.customLayer

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.dorsalix.icarus.core_common.lastModifiedSecure
import com.dorsalix.icarus.feature_aws.AutoflyIdentityManager
import com.dorsalix.icarus.feature_aws.UploadFileManager
import java.io.File
import org.koin.core.component.KoinComponent

class CustomLayerUploadWorker(
    context: Context,
    params: WorkerParameters,
    private val uploadFileManager: UploadFileManager
) : CoroutineWorker(context, params), KoinComponent {

    override suspend fun doWork(): Result {
        return try {
            val file = File(
                inputData.getString(WORK_FILEPATH_KEY) ?: return Result.failure()
            )
            val deviceId = inputData.getString(WORK_DEVICE_ID_KEY) ?: return Result.failure()
            val isUploaded = uploadFile(file, deviceId)
            when {
                isUploaded -> Result.success()
                else -> Result.failure()
            }
        } catch (t: Throwable) {
            // A thrown error leads to a retry, but a false upload result does not, because that
            // case returned failure above.
            Result.retry()
        }
    }

    private suspend fun uploadFile(file: File, deviceId: String): Boolean {
        // The same unchanged file always yields the same task id, and so the same upload key.
        val taskIdSuffix = file.lastModifiedSecure()
        val taskId = "atlas-asset-$taskIdSuffix"
        val fileKey = "assets_input/${AutoflyIdentityManager.getIdentityId()}/$taskId/${file.name}"
        return uploadFileManager.uploadFile(
            key = fileKey,
            file = file,
            deviceId = deviceId,
        )
    }

    companion object {
        const val TAG = "CustomLayerUploadWorker"
        const val WORK_FILEPATH_KEY = "WORK_FILEPATH_KEY"
        const val WORK_DEVICE_ID_KEY = "WORK_DEVICE_ID_KEY"
    }
}
