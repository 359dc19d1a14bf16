/*
 * Uploads a local file to an S3 bucket in a fixed region through Amplify Storage, either as one
 * suspending call that returns success or as a Flow of progress and finish steps. Both entry
 * points build the same options through buildUploadOptions: the bucket, a MIME content type taken
 * from the file extension, and merged metadata. They then start the Amplify upload and await its
 * result. Errors during transfer go through handleUploadError, which either flags the identity
 * session for refresh or logs to Sentry. Cancelling the caller's coroutine cancels the Amplify
 * operation.
 */
package com.dorsalix.icarus.feature_aws

import android.webkit.MimeTypeMap
import com.amplifyframework.kotlin.core.Amplify
import com.amplifyframework.storage.BucketInfo
import com.amplifyframework.storage.StorageBucket
import com.amplifyframework.storage.StoragePath
import com.amplifyframework.storage.options.StorageUploadFileOptions
import com.amplifyframework.storage.options.bucket
import com.dorsalix.icarus.analytics.SentryLogger
import java.io.File
import java.util.Locale
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import timber.log.Timber

/**
 * Upload files from the current device to AWS S3 (Simple Storage Service).
 *
 * @param bucket name of the AWS S3 bucket
 *
 **/

class UploadFileManager(private val bucket: String) {
    companion object {
        private const val TAG = "UploadFileManager"
        /**
         * Decimal megabytes, so 2_500_000 bytes become 2.5f.
         */
        private const val BYTES_IN_MB = 1_000_000f
        private const val AWS_REGION = "ap-southeast-2"
        private const val DEFAULT_CONTENT_TYPE = "application/octet-stream"
    }

    /**
     * Built on first use from the bucket name and the fixed region, then reused for every upload
     * from this instance.
     */
    private val storageBucket by lazy {
        StorageBucket.fromBucketInfo(
            BucketInfo(
                bucket,
                AWS_REGION
            )
        )
    }

    /**
     * Upload [file] from this device to AWS S3 bucket, using Amplify.
     *
     * @param key key to S3 file (upload path relative to S3 bucket root)
     * @param parentId parent id stored in the file's metadata
     * @param deviceId id of the device
     *
     * @see Amplify.Storage.uploadFile
     *
     * */
    @Suppress("BlockingMethodInNonBlockingContext")
    suspend fun uploadFile(
        key: String, file: File,
        location: String? = null, parentId: String? = null, deviceId: String? = null,
        customMetadata: Map<String, String>? = null
    ): Boolean {
        val uploadOptions = buildUploadOptions(location, parentId, deviceId, file, customMetadata)

        // A failure to start the upload returns false instead of throwing, unlike failures during
        // the transfer.
        val uploadFileOperation = try {
            Amplify.Storage.uploadFile(
                StoragePath.fromString(key),
                file,
                uploadOptions
            )
        } catch (exception: Exception) {
            Timber.tag(TAG).e("uploadFile: can't start upload: ${exception.message}")
            SentryLogger.log(exception, "Can't start S3 upload", TAG)
            return false
        }

        try {
            uploadFileOperation.result()
        } catch (exception: CancellationException) {
            // Cancels the Amplify transfer so it stops when the calling coroutine is cancelled,
            // then rethrows to keep cancellation propagating.
            uploadFileOperation.cancel()
            throw exception
        } catch (exception: Exception) {
            handleUploadError(exception)
            // Errors during the transfer are rethrown after handling, so the caller gets the
            // exception rather than false.
            throw exception
        }

        return true
    }

    /**
     * Upload [file] from this device to AWS S3 bucket, using Amplify.
     *
     * @param key key to S3 file (upload path relative to S3 bucket root)
     * @param parentId parent id stored in the file's metadata
     * @param deviceId id of the device
     *
     * @see Amplify.Storage.uploadFile
     *
     * */
    @Suppress("BlockingMethodInNonBlockingContext")
    suspend fun uploadFileFlow(
        key: String, file: File,
        location: String? = null, parentId: String? = null, deviceId: String? = null,
        customMetadata: Map<String, String>? = null
    ): Flow<UploadFileStep> {
        // The upload starts only when the flow is collected, and it starts again for each new
        // collector.
        return channelFlow {
            val uploadOptions = buildUploadOptions(location, parentId, deviceId, file, customMetadata)

            val uploadFileOperation = try {
                Amplify.Storage.uploadFile(
                    StoragePath.fromString(key),
                    file,
                    uploadOptions
                )
            } catch (exception: Exception) {
                Timber.tag(TAG).e("uploadFileFlow: can't start upload: ${exception.message}")
                SentryLogger.log(exception, "Can't start S3 upload", TAG)
                // A start failure is emitted as a failed Finished step, and the flow then
                // completes normally without an exception.
                send(UploadFileStep.Finished(false, exception))
                close()
                return@channelFlow
            }

            // UNDISPATCHED runs the collector at once up to its first suspension, so progress is
            // subscribed before result() is awaited.
            val jobProgress = async(start = CoroutineStart.UNDISPATCHED) {
                 uploadFileOperation.progress().collect {
                    val currentBytes = it.currentBytes / BYTES_IN_MB
                    // An unknown total (zero or less) falls back to the file length, so a
                    // 4_000_000 byte file reports 4.0f.
                    val totalBytes =
                        (if (it.totalBytes <= 0L) file.length() else it.totalBytes) / BYTES_IN_MB

                    // Progress updates are offered without suspending the collector
                    trySend(UploadFileStep.InProgress(currentBytes, totalBytes))
                }
            }

            try {
                uploadFileOperation.result()
                // Stopping the progress collector ends further InProgress steps and lets the
                // channelFlow scope finish, since it waits for its child coroutines.
                jobProgress.cancel()
                send(UploadFileStep.Finished(true))
                close()
            } catch (exception: CancellationException) {
                uploadFileOperation.cancel()
                throw exception
            } catch (exception: Exception) {
                jobProgress.cancel()
                handleUploadError(exception)
                send(UploadFileStep.Finished(false, exception))
                // Collectors receive Finished(false, exception) first, and the flow then fails
                // with the same exception.
                close(exception)
            }
        }
    }

    /**
     * Called only for errors after the upload has started; start failures are logged by the
     * callers themselves.
     */
    private fun handleUploadError(exception: Throwable) {
        Timber.tag(TAG).d("uploadFile: onError: exception = ${exception.message}")

        // Errors that shouldTriggerTokenRefresh accepts only set the session refresh flag and are
        // not sent to Sentry.
        if (shouldTriggerTokenRefresh(exception)) {
            AutoflyIdentityManager.needRefreshSession = true
        } else {
            SentryLogger.log(exception, "Upload S3 file error", TAG)
        }
    }

    private fun buildUploadOptions(location: String?, parentId: String?, deviceId: String?, file: File, customMetadata: Map<String, String>?): StorageUploadFileOptions {
        val uploadOptionsBuilder = StorageUploadFileOptions.builder()
            .bucket(storageBucket)
            .contentType(file.mimeType())

        // Setup file's metadata
        val metadata = mutableMapOf<String, String>()
        // Optional fields are added only when non-null.
        location?.also { metadata["location"] = it }
        parentId?.also { metadata["parentId"] = it }
        deviceId?.also { metadata["deviceId"] = it }
        metadata.put("name", file.name)
        metadata.put("isAutofly", "true")
        // Custom entries are written last, so they overwrite the built-in keys such as "name" or
        // "isAutofly".
        customMetadata?.let { customMeta ->
            for ((key, value) in customMeta) {
                metadata[key] = value
            }
        }

        return uploadOptionsBuilder.metadata(metadata).build()
    }

    // Retrieve mime type from file
    private fun File.mimeType(): String {
        // The extension is lowercased, so "PHOTO.JPG" is looked up as "jpg". An unknown or empty
        // extension falls back to the octet-stream default.
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(this.extension.lowercase(Locale.ROOT)) ?: DEFAULT_CONTENT_TYPE
    }
}
