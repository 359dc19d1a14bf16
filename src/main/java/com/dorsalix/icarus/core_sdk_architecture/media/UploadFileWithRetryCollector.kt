/*
 * Passes upload progress steps on to a downstream collector but holds back Finished steps. Each
 * Finished step is written to a shared reference instead, so the caller can read the final outcome
 * once collection ends.
 */
package com.dorsalix.icarus.core_sdk_architecture.media

import com.dorsalix.icarus.feature_aws.UploadFileStep
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector

private class UploadFileWithRetryCollector(
    private val collector: FlowCollector<UploadFileStep>,
    private val lastResult: Ref.ObjectRef<UploadFileStep.Finished>,
) : FlowCollector<UploadFileStep> {
    override suspend fun emit(value: UploadFileStep) {
        // If more than one Finished step arrives, only the last one is kept.
        when (value) {
            is UploadFileStep.InProgress -> collector.emit(value)
            is UploadFileStep.Finished -> lastResult.element = value
        }
    }
}
