/*
 * Fetches a URL with a blocking OkHttp call and streams the response body into the manager's
 * storage file for the given id, through a Sentry-instrumented output stream. A non-success status
 * throws IOException before any file is touched, and a failure while copying deletes the file and
 * rethrows.
 */
package com.dorsalix.icarus.feature_atlas

import io.sentry.instrumentation.file.SentryFileOutputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request

internal class AtlasManagerDownloadFileWithOkHttpBlock(
    private val url: String,
    private val manager: AtlasManager,
    private val fileId: String,
) {
    operator fun invoke(): Long? {
        // A new client with five-minute timeouts is built per call and execute blocks the thread;
        // the value returned is the byte count from copyTo, or null when the response has no body.
        return OkHttpClient.Builder()
            .readTimeout(5, TimeUnit.MINUTES)
            .writeTimeout(5, TimeUnit.MINUTES)
            .connectTimeout(5, TimeUnit.MINUTES)
            .build()
            .newCall(Request.Builder().url(url).get().build())
            .execute().use { response ->
                if (!response.isSuccessful) {
                    throw IOException("Failed to download file: ${response.code}")
                }
                response.body?.byteStream()?.use { input ->
                    val file = manager.getStorageFile(fileId)
                    try {
                        SentryFileOutputStream.Factory.create(FileOutputStream(file), file).use {
                            input.copyTo(it)
                        }
                    } catch (e: Exception) {
                        // A partially written file must not be kept as the stored copy.
                        file.delete()
                        throw e
                    }
                }
            }
    }
}
