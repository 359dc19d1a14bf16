/*
 * Timber tree that queues info-and-above log entries in a shared flow and appends them from an IO
 * coroutine to a temp file in a folder under the external cache dir. Construction creates the
 * folder, opens the temp file in the background and starts collecting the queue; entries that
 * arrive before a writer exists are dropped. When the file reaches 2 MB or goes missing, writing
 * pauses while the file is renamed after its creation and last-modified times and a fresh temp
 * file is opened. The creation time is stored in the data store so it survives restarts, and
 * export preparation archives and deletes the temp file.
 */
package com.dorsalix.icarus.feature_firebase

import android.content.Context
import android.util.Log
import com.dorsalix.icarus.core_common.cancelCoroutine
import com.dorsalix.icarus.core_datastore.DataStoreRepository
import io.sentry.instrumentation.file.SentryFileWriter
import java.io.BufferedWriter
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import timber.log.Timber

/**
 * Lightweight file-based Timber Tree. Writes logs to a single text file.
 *
 * Features:
 * - Separate coroutine for writing log files
 * - Roll to new file when 2 MB limit reached
 * - Automatic creation/rotation logic
 * - Export preparation of the log files
 */
class FileLogTreeNew(
    context: Context,
    private val dataStoreRepository: DataStoreRepository
) : Timber.DebugTree() {

    companion object {
        private const val TAG = "LogTree"
        const val FOLDER_NAME = "AutoflyLogs"
        const val TEMP_FILE_NAME = "current_temp.txt"
        /**
         * 2 * 1024 * 1024 = 2,097,152 bytes, compared against File.length() in needRollOver.
         */
        private const val MAX_FILE_SIZE = 2 * 1024 * 1024
        /**
         * SimpleDateFormat is not thread-safe, so every use below locks on this shared instance.
         */
        private val LOG_DATE_FORMAT = SimpleDateFormat(
            "yyyy-MM-dd_HH:mm:ss", Locale.UK
        )
    }

    private val logDir = File(context.externalCacheDir, FOLDER_NAME)
    /**
     * SupervisorJob keeps a failed rollover child from cancelling the log collector running in the
     * same scope.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    private var currentLogFile: File? = null
    private var currentWriter: BufferedWriter? = null
    private var fileCreatedTime: Long = 0L
    /**
     * With the default suspend overflow, tryEmit fails and the entry is lost once 32 entries are
     * waiting.
     */
    private val logQueue = MutableSharedFlow<LogEntry>(extraBufferCapacity = 32)
    var isLoggingEnable = true
    private var isInitialized = false

    init {
        if (!logDir.exists()) logDir.mkdirs()
        scope.launch {
            initializeCurrentLogFile()
        }
    }

    /**
     * Entries are handled one at a time on this single collector, so file writes never interleave.
     */
    private val logJob: Job = logQueue
        .onEach { processLog(it) }
        .catch {
        }
        .launchIn(scope)

    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        // Returns early only when both flags are false; either one being true lets the entry
        // through.
        if ((isLoggingEnable || isInitialized).not()) return
        if (priority == Log.VERBOSE || priority == Log.DEBUG) return
        val entry = LogEntry(
            timestamp = System.currentTimeMillis(),
            priority = priority,
            tag = tag,
            message = message,
            throwable = t,
        )
        // Non-suspending, so log() never blocks the caller.
        logQueue.tryEmit(entry)
    }

    /**
     * runCatching keeps an IO error on one entry from ending the collector.
     */
    private fun processLog(logEntry: LogEntry) = runCatching {
        if(isLoggingEnable && isInitialized && needRollOver()) {
            // Logging is switched off before the rollover is launched, so entries that reach the
            // check below during rollover are skipped rather than written to a closing writer.
            isLoggingEnable = false
            scope.launch(
                CoroutineExceptionHandler { _, _ -> isLoggingEnable = true },
            ) {
                rolloverIfNeeded()
                isLoggingEnable = true
            }
        }
        if(isLoggingEnable){
            // Uses the time captured in log(), not the write time.
            val timestamp = synchronized(LOG_DATE_FORMAT) { LOG_DATE_FORMAT.format(Date(logEntry.timestamp)) }

            val logText = StringBuilder().apply {
                append("$timestamp [${logEntry.tag}] [${priorityToString(logEntry.priority)}]: ${logEntry.message}")
                if (logEntry.throwable != null) {
                    append("\n")
                    append(Log.getStackTraceString(logEntry.throwable))
                }
                append("\n")
            }.toString()

            // Null until initializeCurrentLogFile finishes, so early entries are formatted and
            // then discarded.
            currentWriter?.also {
                it.write(logText)
                it.flush()
            }
        }
    }

    private suspend fun initializeCurrentLogFile() = withContext(Dispatchers.IO) {
        val file = File(logDir, TEMP_FILE_NAME)
        currentLogFile = file
        // A new file starts its age now and saves it; an existing file reuses the stored time,
        // falling back to its last-modified time.
        fileCreatedTime = if(!file.exists()) {
            System.currentTimeMillis().also {
                dataStoreRepository.setLong("logs_file_creation_time", it)
                Timber.tag(TAG).d("initializeCurrentLogFile: file not exists, save time to datastore $it")
            }
        } else {
            Timber.tag(TAG).d("initializeCurrentLogFile: file exists")
            dataStoreRepository.getLong("logs_file_creation_time").also {
                Timber.tag(TAG).d("initializeCurrentLogFile: cached fileCreatedTime: $it")
            }?: file.lastModified()
        }
        // Append mode keeps lines left from an earlier run of the process.
        currentWriter = BufferedWriter(SentryFileWriter(file, true))
        isInitialized = true
        Timber.tag(TAG).d("initializeCurrentLogFile: creationTime: $fileCreatedTime; files ${logDir.listFiles()?.map { it.name }}")
    }

    private fun needRollOver(): Boolean {
        // True when no file is set, the file has been deleted or renamed away, or its size has
        // reached 2,097,152 bytes.
        return currentLogFile?.exists() != true || currentLogFile!!.length() >= MAX_FILE_SIZE
    }

    private suspend fun rolloverIfNeeded() {
        withContext(Dispatchers.IO) {
            // Checked again because an earlier rollover or an export may already have replaced the
            // file.
            if (needRollOver()) {
                Timber.tag(TAG).d("doing rollover...")
                // Closes the writer and renames the full file away before a new one is opened
                // under the same temp name.
                saveCurrentLogFile()
                fileCreatedTime = System.currentTimeMillis()
                dataStoreRepository.setLong("logs_file_creation_time", fileCreatedTime)

                val file = File(logDir, TEMP_FILE_NAME)
                currentLogFile = file
                currentWriter = BufferedWriter(SentryFileWriter(file, true))
                Timber.tag(TAG).d("rolloverIfNeeded: started new, time: $fileCreatedTime")
            }
        }
    }

    /**
     * Call when need to save the recent log file
     */
    suspend fun saveCurrentLogFile(){
        withContext(Dispatchers.IO) {
            val cloneTimeMillis = System.currentTimeMillis()
            // Closing first flushes buffered text, so the renamed file is complete.
            currentWriter?.let { closeQuietly(it) }
            val lastModifiedTime = currentLogFile?.lastModified() ?: cloneTimeMillis
            if (currentLogFile?.exists() == true) {
                // A file created at time A and last written at time B becomes "A_B.txt", with both
                // formatted by the pattern above.
                val newName = synchronized(LOG_DATE_FORMAT) {
                    "${LOG_DATE_FORMAT.format(Date(fileCreatedTime))}_${LOG_DATE_FORMAT.format(
                        Date(lastModifiedTime))}.txt"
                }
                val newFile = File(logDir, newName)
                // The result of renameTo is ignored; once the rename succeeds, currentLogFile
                // points at a missing path, so needRollOver reports true.
                currentLogFile?.renameTo(newFile)
            }
            Timber.tag(TAG).d("saveCurrentLogFile: files ${logDir.listFiles()?.map { it.name }}")
        }
    }

    private fun closeQuietly(writer: BufferedWriter?) = runCatching {
        Timber.tag(TAG).d("closeQuietly")
        writer?.close()
    }

    suspend fun prepareAllForExport() = withContext(Dispatchers.IO) {
        Timber.tag(TAG).d("prepareAllForExport()")
        // Pauses writing so the collector does not write to the writer while it is being closed.
        isLoggingEnable = false
        supervisorScope {
            // The empty handler and supervisorScope keep a failed save from cancelling this call.
            launch(CoroutineExceptionHandler { _, _ -> }) {
                saveCurrentLogFile()
            }.join()
        }
        // Logging is re-enabled whether or not the delete succeeds; the next entry then finds the
        // temp file missing and triggers a rollover that opens a new writer.
        runCatching { File(logDir, TEMP_FILE_NAME).delete() }.also { isLoggingEnable = true }
    }

    fun close() {
        Timber.tag(TAG).d("close...")
        // Stops the queue collector first, so no writes race with closing the writer.
        logJob.cancelCoroutine()
        currentWriter?.let { closeQuietly(it) }
    }

    /**
     * Priorities outside the six standard levels are written as their number.
     */
    private fun priorityToString(priority: Int): String {
        return when (priority) {
            android.util.Log.VERBOSE -> "V"
            android.util.Log.DEBUG -> "D"
            android.util.Log.INFO -> "I"
            android.util.Log.WARN -> "W"
            android.util.Log.ERROR -> "E"
            android.util.Log.ASSERT -> "A"
            else -> priority.toString()
        }
    }

    data class LogEntry(
        val timestamp: Long,
        val priority: Int,
        val tag: String?,
        val message: String,
        val throwable: Throwable?,
    )
}
