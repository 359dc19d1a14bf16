/*
 * Turns flight logs into JSON files in the app's external cache and reads them back. The write and
 * the read each build a Gson with the same coordinate adapter, so AutoflyLocationCoordinate2D
 * values are written and parsed in one format. Both entry points take the cache root plus
 * folderName as the folder, so a log written with a folder and file name can be read back with the
 * same pair. The name-based read only builds the path and hands it to the path-based read, which
 * does the file I/O.
 */
package com.dorsalix.icarus.core_sdk_architecture.flight_record.file_writer

import android.app.Application
import android.os.Environment

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.dorsalix.icarus.core_common.helpers.FileHelper
import com.dorsalix.icarus.core_common.type_adapters.LocationCoordinate2DAdapter
import com.dorsalix.icarus.core_models.local.AutoflyLocationCoordinate2D
import com.dorsalix.icarus.core_models.local.flight_record.autofly_log.AutoflyFlightLog
import com.dorsalix.icarus.core_sdk_architecture.flight_record.AutoflyFlyLogsConstants

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import timber.log.Timber

class AFLFileWriterImpl(private val context: Application) : AFLFileWriter {
    /**
     * Uses the app's external cache directory, and when that is null falls back to the root of
     * shared external storage.
     */
    private fun getCacheFolderPath(): String {
        return with(context) {
            externalCacheDir?.absolutePath ?: Environment.getExternalStorageDirectory().absolutePath
        }
    }

    override suspend fun writeAFLToFile(
        flightLog: AutoflyFlightLog,
        folderName: String,
        fileName: String
    ): File {
        // File work runs on the IO dispatcher, so callers can invoke this from the main thread.
        return withContext(Dispatchers.IO) {
            val folder: File = FileHelper.createOrGetMainDirectory(
                "${getCacheFolderPath()}${File.separator}${folderName}"
            )
            val aflFile: File = FileHelper.getFile(folder.absolutePath, fileName)
            val afl: String = GsonBuilder()
                .registerTypeAdapter(AutoflyLocationCoordinate2D::class.java, LocationCoordinate2DAdapter())
                .create()
                .toJson(flightLog)
            // writeText overwrites any existing file of that name, so writing the same name again
            // replaces the earlier log.
            aflFile.writeText(afl)

            // Copying to public storage is best effort; the cached file is returned either way
            kotlin.runCatching {
                val isSuccess = FileHelper.saveToPublicExternal(
                    file = aflFile,
                    context = context,
                    fileName = fileName,
                    publicRelativePath = AutoflyFlyLogsConstants.publicAFLRelativePath,
                    fallbackDirectoryRelativePath = AutoflyFlyLogsConstants.fallbackAFLDocumentsRelativePath
                )
                // Only the outcome is logged and the Boolean is not used; if the copy throws, this
                // log is skipped and runCatching discards the exception.
                Timber.tag(TAG).i("File $fileName duplicate to public external storage success: $isSuccess")
                isSuccess
            }
            aflFile
        }
    }

    override suspend fun readAFLFromFile(folderName: String, fileName: String): AutoflyFlightLog? {
        val folder: File = FileHelper.createOrGetMainDirectory(
            "${getCacheFolderPath()}${File.separator}${folderName}"
        )
        return readAFLFromFile(File(folder.absolutePath, fileName).absolutePath)
    }

    override suspend fun readAFLFromFile(filePath: String): AutoflyFlightLog? {
        return withContext(Dispatchers.IO) {
            val aflFile: File = File(filePath)
            // A missing file yields null instead of an exception, and unreadable or malformed JSON
            // below also yields null through getOrNull.
            if (aflFile.exists().not()) return@withContext null
            val gson: Gson = GsonBuilder()
                .registerTypeAdapter(AutoflyLocationCoordinate2D::class.java, LocationCoordinate2DAdapter())
                .create()
            kotlin.runCatching {
                gson.fromJson(aflFile.readText(), AutoflyFlightLog::class.java)
            }.getOrNull()
        }
    }

    companion object {
        private const val TAG = "AFLFileWriterImpl"
    }
}
