/*
 * Passes the steps of an inner sync flow on to an outer producer: it stores the result of the
 * Finished step in passResult and forwards every other step.
 */
package com.dorsalix.icarus.core_sdk_architecture.media

import com.dorsalix.icarus.core_sdk_architecture.media.models.SyncFilesResult
import com.dorsalix.icarus.core_sdk_architecture.media.models.SyncStep
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.FlowCollector
import kotlin.jvm.internal.Ref

private class UploadFlowCollector<T>(
    private val passResult: Ref.ObjectRef<SyncFilesResult?>,
    private val producer: ProducerScope<SyncStep>
) : FlowCollector<SyncStep> {

    override suspend fun emit(value: SyncStep) {
        // A later Finished overwrites an earlier one, and forwarded steps that the channel cannot
        // take at once are dropped.
        if (value is SyncStep.Finished) passResult.element = value.syncResult
        else producer.trySend(value)
    }
}
