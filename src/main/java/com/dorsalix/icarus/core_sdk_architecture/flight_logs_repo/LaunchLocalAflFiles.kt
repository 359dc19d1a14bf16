/*
 * Lists the app's AutoflyFlightRecord files, newest first, and returns them through the shared Ref
 * once the child coroutine is joined.
 */
package com.dorsalix.icarus.core_sdk_architecture.flight_logs_repo

import android.os.Environment
import com.dorsalix.icarus.core_common.helpers.FileHelper
import com.dorsalix.icarus.core_common.lastModifiedSecure
import java.io.File
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal suspend fun CoroutineScope.launchLocalAflFiles(
    repository: AutoflyFlightLogsRepository,
    result: Ref.ObjectRef<List<File>>,
) {
    launch(LocalAflFilesExceptionHandler()) {
        // External cache dir, falling back to external storage root
        val externalPath = repository.context.externalCacheDir?.absolutePath
            ?: Environment.getExternalStorageDirectory().absolutePath
        // Files live in an AutoflyFlightLogs subfolder of that base path.
        val aflFilesFolder = "$externalPath${File.separator}AutoflyFlightLogs"
        val folder = FileHelper.createOrGetMainDirectory(aflFilesFolder)
        // listFiles gives null when the path is not a readable directory; that case and a folder
        // with no matching files both give an empty list.
        val aflFiles = folder.listFiles()?.filter { file ->
            file.name.startsWith("AutoflyFlightRecord")
        }?.sortedByDescending { it.lastModifiedSecure() } ?: emptyList()
        result.element = aflFiles
    }.join()
}
