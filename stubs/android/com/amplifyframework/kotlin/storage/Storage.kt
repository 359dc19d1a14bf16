// Stand-in for the Storage part of Amplify's Kotlin facade (core-kotlin, not served here) on S3, which
// can't be had: uploadFile copies the file under its key into a folder of this machine (the one the
// AWSS3StoragePlugin stand-in was configured with, one sub-folder per bucket), reporting progress and
// the result as the real operation does.
package com.amplifyframework.kotlin.storage

import com.amplifyframework.annotations.InternalAmplifyApi
import com.amplifyframework.storage.StorageException
import com.amplifyframework.storage.StoragePath
import com.amplifyframework.storage.StringStoragePath
import com.amplifyframework.storage.options.BucketUploadFileOptions
import com.amplifyframework.storage.options.StorageUploadFileOptions
import com.amplifyframework.storage.result.StorageTransferProgress
import com.amplifyframework.storage.result.StorageUploadFileResult
import com.amplifyframework.storage.s3.AWSS3StoragePlugin
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableSharedFlow

@OptIn(InternalAmplifyApi::class)
class Storage internal constructor() {

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    fun uploadFile(
        path: StoragePath,
        local: File,
        options: StorageUploadFileOptions = StorageUploadFileOptions.defaultInstance(),
    ): InProgressStorageOperation<StorageUploadFileResult> {
        val plugin = AWSS3StoragePlugin.configured
        val folder = plugin?.folder
            ?: throw StorageException("Storage is not configured.", "Call Amplify.configure with the AWSS3StoragePlugin added.")
        val key = (path as? StringStoragePath)?.resolvePath()
            ?: throw StorageException("Unsupported storage path $path.", "Give the key as a string path.")
        // Only the bucket is read from the options; content type and metadata are dropped, whereas
        // S3 would store them with the object.
        val bucket = (options as? BucketUploadFileOptions)?.bucket?.bucketInfo?.bucketName ?: plugin.defaultBucket
        if (!local.isFile) throw StorageException("File ${local.path} does not exist.", "Upload an existing file.")

        val progress = MutableSharedFlow<StorageTransferProgress>(replay = 1, extraBufferCapacity = 64)
        val upload = scope.async {
            val target = File(File(folder, bucket), key)
            target.parentFile?.mkdirs()
            val partial = File(target.path + ".part")
            val total = local.length()
            var done = 0L
            try {
                local.inputStream().use { input ->
                    partial.outputStream().use { output ->
                        val buffer = ByteArray(64 * 1024)
                        while (true) {
                            ensureActive()
                            val read = input.read(buffer)
                            if (read < 0) break
                            output.write(buffer, 0, read)
                            done += read
                            progress.tryEmit(StorageTransferProgress(done, total))
                        }
                    }
                }
                if (!partial.renameTo(target)) {
                    partial.copyTo(target, overwrite = true)
                    partial.delete()
                }
            } catch (e: Exception) {
                partial.delete()
                if (e is kotlinx.coroutines.CancellationException) throw e
                throw StorageException("Upload of ${local.name} failed.", e, "Check the storage folder.")
            }
            StorageUploadFileResult(key, key)
        }
        return InProgressStorageOperation(upload, progress)
    }
}
