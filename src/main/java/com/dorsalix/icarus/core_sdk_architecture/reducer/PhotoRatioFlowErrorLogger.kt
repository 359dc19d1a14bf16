/*
 * Logs any error thrown by an AutoflyPhotoRatio flow as a warning under VideoReducer.TAG and emits
 * no substitute ratio. Like the other loggers in this package, its type fits the action that
 * Flow.catch takes.
 */
package com.dorsalix.icarus.core_sdk_architecture.reducer

import com.dorsalix.icarus.core_models.local.AutoflyPhotoRatio

import kotlinx.coroutines.flow.FlowCollector

import timber.log.Timber

internal class PhotoRatioFlowErrorLogger : suspend (FlowCollector<AutoflyPhotoRatio>, Throwable) -> Unit {
    override suspend fun invoke(
        collector: FlowCollector<AutoflyPhotoRatio>,
        throwable: Throwable,
    ) {
        Timber.tag(VideoReducer.TAG).w(throwable, "video flow error")
    }
}
