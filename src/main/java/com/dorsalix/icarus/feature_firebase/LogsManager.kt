package com.dorsalix.icarus.feature_firebase

import android.app.Application
import com.dorsalix.icarus.core_common.BaseManager
import com.dorsalix.icarus.core_common.ZipManager
import com.dorsalix.icarus.core_datastore.DataStoreRepository
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope
import kotlinx.coroutines.withContext
import timber.log.Timber

class LogsManager(private val context: Application, private val dataStoreRepository: DataStoreRepository) : BaseManager() {

    internal var tree: FileLogTreeNew? = null

    /**
     * start logging of timber into file
     */
    fun startLogging () {
        Timber.tag(TAG).d("startLogging..")
        tree = FileLogTreeNew(context, dataStoreRepository).also { Timber.plant(it) }
    }

    /**
     * stop logging of timber into file, to release the file
     */
    fun stopLogging () {
        Timber.tag(TAG).d("stopLogging..")
        // Uproot before close so no later Timber call writes into a closed file.
        tree?.let { Timber.uproot(it) }
        tree?.close()
        tree = null
        cancelScopes()
    }

    /**
     * flush the current log, then zip the valid log files into one archive in the cache dir;
     * returns null when there is nothing to share
     */
    suspend fun zipLogs(): File? = withContext(Dispatchers.IO) {
        Timber.tag(TAG).d("zipLogs, flushing current log file..")

        // 1. Flush the current log to disk; failures are swallowed by the handler
        var exportResult: Result<*>? = null
        supervisorScope {
            // The empty handler and supervisorScope keep a failed flush from cancelling the zip,
            // and join() makes listing wait until the flush ends.
            launch(CoroutineExceptionHandler { _, _ -> }) {
                exportResult = tree?.prepareAllForExport()
            }.join()
        }

        // The result is ignored; failing to delete the old "Logs" folder does not stop the export.
        deleteLegacyLogsDir()

        // 2. Resolve the still-valid log files and zip them into one archive
        val files = validLogList()
        if (files.isNullOrEmpty()) {
            Timber.tag(TAG).d("zipLogs: no log files to share.")
            return@withContext null
        }

        val zipDir = File(context.cacheDir, ARCHIVE_FOLDER_NAME).apply {
            // fresh start each time so old archives don't accumulate
            deleteRecursively()
            mkdirs()
        }
        val archive = File(zipDir, "autofly_logs_${synchronized(ARCHIVE_DATE_FORMAT) { ARCHIVE_DATE_FORMAT.format(Date()) }}.zip")
        ZipManager.zipFiles(files, archive)

        Timber.tag(TAG).d("zipLogs: packed ${files.size} files into ${archive.name} (${archive.length()} bytes)")

        return@withContext archive
    }

    private fun validLogList(): List<File>? {
        // Any error while listing, or a missing folder (listFiles() gives null), yields null,
        // which zipLogs treats as nothing to share.
        val list = runCatching {
            File(context.externalCacheDir, "AutoflyLogs")
                .listFiles()
                ?.filter {
                    // Keeps only regular files, dropping names containing "agora" or ".lck" and
                    // the "current_temp.txt" file.
                    !it.name.contains("agora") &&
                            !it.name.contains(".lck") &&
                            it.name != "current_temp.txt" &&
                            it.isFile
                }
        }.getOrNull()
        Timber.tag(TAG).d("validLogList: ${list?.size}: ${list?.joinToString { file -> file.name }}")
        return list
    }

    private fun deleteLegacyLogsDir(): Result<Unit> {
        return runCatching {
            val logFileDir =
                File(context.externalCacheDir, "Logs")
            if (logFileDir.exists()) {
                logFileDir.deleteRecursively()
            }
        }
    }

    companion object {
        private const val TAG = "LogsManager"

        /** Folder inside the app cache that holds generated archives for sharing. */
        private const val ARCHIVE_FOLDER_NAME = "AutoflyLogsArchive"

        /**
         * The fixed locale keeps the name format independent of the device locale, and the pattern
         * avoids colons in file names.
         */
        private val ARCHIVE_DATE_FORMAT = SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.UK)
    }
}
