/*
 * Collects the .txt files from the flight log directory that repository.djiManager reports and
 * stores them in result, newest first. The work runs in a launched child coroutine, and join
 * suspends the caller until it completes. The caller can therefore read result.element as soon as
 * this function returns.
 */
package com.dorsalix.icarus.core_sdk_architecture.flight_logs_repo

import com.dorsalix.icarus.core_common.helpers.FileHelper
import com.dorsalix.icarus.core_common.lastModifiedSecure
import java.io.File
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal suspend fun CoroutineScope.localDjiLogFilesSafeLaunch(
    repository: AutoflyFlightLogsRepository,
    result: Ref.ObjectRef<List<File>>
) {
    launch(object : CoroutineExceptionHandler,
        AbstractCoroutineContextElement(CoroutineExceptionHandler.Key) {
        // Failures are swallowed; the result keeps its previous value.
        override fun handleException(context: CoroutineContext, exception: Throwable) {}
    }) {
        val directory = repository.djiManager.getFlightLogDirPath()?.let { File(it) }
        // A null path, a missing directory, a plain file, or a null from listFiles all give an
        // empty list.
        val listFiles = if (directory != null && directory.exists() && directory.isDirectory)
            directory.listFiles()?.filter { FileHelper.isTxt(it) } ?: emptyList()
        else emptyList()
        // The files are filtered first, then sorted by descending modification time.
        result.element = listFiles.sortedByDescending { it.lastModifiedSecure() }
    }.join()
}
