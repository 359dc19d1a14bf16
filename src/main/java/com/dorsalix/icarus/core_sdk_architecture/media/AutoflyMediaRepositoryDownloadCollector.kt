/*
 * Adapts download steps into sync steps: in-progress and per-file outcomes are forwarded to the
 * wrapped sync collector, while the finished step is not emitted but stored in the holder for the
 * caller to read once collection ends.
 */
package com.dorsalix.icarus.core_sdk_architecture.media

import com.dorsalix.icarus.core_sdk_architecture.media.models.SyncStep
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector

internal class AutoflyMediaRepositoryDownloadCollector(
    private val flow: FlowCollector<SyncStep>,
    private val result: Ref.ObjectRef<DownloadFilesStep.Finished>
) : FlowCollector<DownloadFilesStep>{
    override suspend fun emit(value: DownloadFilesStep) {
        // Storing Finished does not stop collection; later steps are still forwarded, and a second
        // Finished would overwrite the first.
        when (value) {
            is DownloadFilesStep.InProgress -> flow.emit(
                SyncStep.DownloadingFile(
                    value.file,
                    value.progress
                )
            )
            is DownloadFilesStep.Finished -> result.element = value
            is DownloadFilesStep.FileDownloaded -> flow.emit(
                SyncStep.FileDownloaded(
                    value.file,
                    value.isSuccess
                )
            )
        }
    }
}
