/*
 * Deletes one named log file from the "AutoflyFlightLogs" folder under the cleaner's cache path,
 * and only logs the outcome. The work runs in a coroutine launched on the caller's scope, and run
 * suspends until that coroutine finishes.
 */
package com.dorsalix.icarus.core_sdk_architecture.flight_record

import com.dorsalix.icarus.core_common.helpers.FileHelper
import java.io.File
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import timber.log.Timber

class DeleteAflFromInternalMemoryLauncher(
    private val cleaner: AutoflyFlightLogsCleaner,
    private val fileName: String,
) {
    suspend fun run(coroutineScope: CoroutineScope) {
        // Failures are swallowed by the empty handler; the caller only waits for completion.
        coroutineScope.launch(
            CoroutineExceptionHandler { _, _ ->
            },
        ) {
            val dir = cleaner.getCacheFolderPath() + File.separator + "AutoflyFlightLogs"
            val autoflyDir = FileHelper.createOrGetMainDirectory(dir)
            // The folder comes from FileHelper, and the file is looked up there by its bare
            // fileName.
            val f = FileHelper.getFile(autoflyDir.absolutePath, fileName)
            if (f.exists()) {
                // File.delete returns false instead of throwing when removal fails, so the log
                // line can report false.
                val deleted = f.delete()
                Timber.tag("AFLLogsCleaner").d("deleteAFLFromInternalMemory: log $fileName deleted: $deleted")
            } else {
                Timber.tag("AFLLogsCleaner").d("deleteAFLFromInternalMemory: log file does not exist for $fileName")
            }
        }.join()
    }
}
