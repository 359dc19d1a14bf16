/*
 * Returns a local path to a flight log, downloading it through the flights API only when no
 * non-empty cached copy exists. All work runs on the IO dispatcher. The log is stored in an
 * AutoflyFlightLogs folder under the app's external cache, or under the external storage root when
 * that cache is unavailable. A failed download gives null instead of throwing to the caller.
 */
package com.dorsalix.icarus.core_sdk_architecture.flight_record.file_fetcher

import android.app.Application
import android.os.Environment
import com.dorsalix.icarus.core_common.helpers.FileHelper
import com.dorsalix.icarus.core_network.FlightsApi
import java.io.File
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope
import kotlinx.coroutines.withContext
import org.koin.java.KoinJavaComponent

class AFLFetcherImpl(
    private val context: Application
) : AFLFetcher {

    private fun getCacheFolderPath(): String {
        return context.externalCacheDir?.absolutePath
            ?: Environment.getExternalStorageDirectory().absolutePath
    }

    /**
     * The API is looked up from Koin on every access rather than stored in a field.
     */
    private val flightApi: FlightsApi
        get() = KoinJavaComponent.get(FlightsApi::class.java)

    override suspend fun fetchAFLFile(logFileName: String, s3Path: String): String? {
        return withContext(Dispatchers.IO) {
            val cachePath = getCacheFolderPath()
            val directory = FileHelper.createOrGetMainDirectory("$cachePath${File.separator}AutoflyFlightLogs")
            val file = File(directory.absolutePath, logFileName)
            // A zero-length file counts as missing, so it is downloaded again.
            if (file.exists() && file.length() > 0L) {
                return@withContext file.absolutePath
            } else {
                var response: String? = null
                supervisorScope {
                    // A failed download leaves the response empty instead of cancelling the caller
                    launch(CoroutineExceptionHandler { _, _ ->
                        response = null
                    }) {
                        // Every "input/" segment is removed, so "input/logs/a.log" becomes
                        // "logs/a.log".
                        response = flightApi.getLog(s3Path.replace("input/", "").trim()).toString()
                    }.join()
                }
                return@withContext if (response != null) {
                    // Writing replaces any empty file left from an earlier attempt.
                    file.writeText(response!!)
                    file.absolutePath
                } else {
                    null
                }
            }
        }
    }
}
