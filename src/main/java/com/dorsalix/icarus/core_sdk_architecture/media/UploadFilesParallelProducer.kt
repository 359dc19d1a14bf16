/*
 * Uploads every file in the list at once, one async task per entry. All tasks share one result
 * holder, semaphore, counter and file total. A single Finished step carrying that result is sent
 * after every task completes.
 */
package com.dorsalix.icarus.core_sdk_architecture.media

import com.dorsalix.icarus.core_sdk_architecture.media.models.SyncFilesResult
import com.dorsalix.icarus.core_sdk_architecture.media.models.SyncStep
import com.dorsalix.icarus.core_sdk_architecture.mission.history.BladeInspectionResolver
import java.io.File
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.sync.Semaphore

private class UploadFilesParallelProducer(
    private val filesToUpload: List<File>,
    private val manager: AutoflyUploadMediaManager,
    private val context: UploadPassContext,
    private val resolver: BladeInspectionResolver
) {
    suspend fun ProducerScope<SyncStep>.produce() {
        val result = SyncFilesResult()
        // One semaphore with three permits is shared by all items, which limits how many can hold
        // it at the same time.
        val uploadSemaphore = Semaphore(3)
        // Directories are left out of the total but still get a task. For example, four files and
        // one directory give a total of 4 and five tasks.
        val totalFiles = filesToUpload.count { file -> file.isDirectory.not() }
        // The counter is atomic because the concurrent tasks update it.
        val currentFileIndex = AtomicInteger(0)

        filesToUpload.map { file ->
            async {
                UploadFilesParallelItem(
                    parentScope = this@produce,
                    context = context,
                    manager = manager,
                    resultHolder = result,
                    resolver = resolver,
                    semaphore = uploadSemaphore,
                    file = file,
                    currentFileIndex = currentFileIndex,
                    totalFiles = totalFiles,
                    ).invoke()
            }
        }.awaitAll()

        // This is reached only after awaitAll returns. If any task throws, awaitAll rethrows and
        // no Finished step is sent.
        trySend(SyncStep.Finished(result))
    }
}
