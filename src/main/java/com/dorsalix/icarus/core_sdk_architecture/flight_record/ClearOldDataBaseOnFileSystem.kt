/*
 * Removes flight log files older than seven days from the AutoflyFlightLogs folder under the cache
 * path, sparing any file whose name the database still lists as not synced. The work runs in a
 * launched coroutine that the function joins. Successful deletions are counted in a local holder,
 * which then replaces the caller's result.
 */
package com.dorsalix.icarus.core_sdk_architecture.flight_record

import com.dorsalix.icarus.core_common.helpers.FileHelper
import com.dorsalix.icarus.core_database.use_case.AutoflyFlightLogsUseCase
import java.io.File
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import timber.log.Timber

suspend fun CoroutineScope.clearOldDataBaseOnFileSystem(
    cacheFolderPath: String,
    logsDb: AutoflyFlightLogsUseCase,
    result: Ref.ObjectRef<CleanupResult>,
) {
    launch(ClearOldFileSystemExceptionHandler(CoroutineExceptionHandler)) {
        // A fresh CleanupResult means the caller's earlier counts are replaced, not added to.
        val deleteResult = Ref.ObjectRef<CleanupResult>().apply {
            element = CleanupResult()
        }
        val aflDirPath = "$cacheFolderPath${File.separator}AutoflyFlightLogs"
        val mainDir = FileHelper.createOrGetMainDirectory(aflDirPath)
        val currentTime = System.currentTimeMillis()
        val filesToDelete = mainDir.listFiles()
            ?.filter {
                // older than seven days
                currentTime - it.lastModified() > 604800000L
            }?.takeIf {
                it.isNotEmpty()
            }?.run {
                // The newest old file's timestamp is the upper bound of the database query, so the
                // query reaches every candidate file.
                val newestLogTimestamp = this.maxOf { item -> item.lastModified() }
                val notSyncedIds = logsDb.getNotSyncedFileNames(
                    0, // from any moment
                    newestLogTimestamp,
                )
                this.filter {
                    !notSyncedIds.contains(it.name)
                }
            }

        // Null means the folder listing returned null or no file was both old and synced; the
        // caller then gets an untouched default CleanupResult.
        if (filesToDelete != null) {
            for (file in filesToDelete) {
                val deleteFileResult = file.delete()
                // Only files that File.delete reports as removed add to the count.
                if (deleteFileResult) {
                    deleteResult.element = deleteResult.element!!.copy(
                        deletedLogsCount = deleteResult.element!!.deletedLogsCount + 1,
                    )
                }

                Timber.tag("AFLLogsCleaner")
                    .d("clearOldDataBaseOnFileSystem: ${file.name} deleted with result $deleteFileResult")
            }
        } else {
            Timber.tag("AFLLogsCleaner")
                .d("clearOldDataBaseOnFileSystem: no old AFL files to delete")
        }

        result.element = deleteResult.element
    }.join()
}
