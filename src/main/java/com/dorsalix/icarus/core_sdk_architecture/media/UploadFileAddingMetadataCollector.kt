/*
 * Forwards each upload step to the wrapped collector and records the latest finished step in the
 * shared reference.
 */
package com.dorsalix.icarus.core_sdk_architecture.media

import com.dorsalix.icarus.feature_aws.UploadFileStep
import kotlinx.coroutines.flow.FlowCollector
import kotlin.jvm.internal.Ref

internal class UploadFileAddingMetadataCollector(
    private val collector: FlowCollector<UploadFileStep>,
    private val tempResult: Ref.ObjectRef<UploadFileStep.Finished?>
) : FlowCollector<UploadFileStep> {
    override suspend fun emit(step: UploadFileStep) {
        collector.emit(step)
        if (step is UploadFileStep.Finished) {
            // Each later finished step overwrites the previous one.
            tempResult.element = step
        }
    }
}
