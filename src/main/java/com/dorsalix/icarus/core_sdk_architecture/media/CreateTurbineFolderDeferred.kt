package com.dorsalix.icarus.core_sdk_architecture.media

import com.dorsalix.icarus.core_models.local.sync.LibraryItem
import com.dorsalix.icarus.core_sdk_architecture.media.models.SyncStep
import com.dorsalix.icarus.core_sdk_architecture.media.models.TurbineUploadStep
import kotlinx.coroutines.channels.ProducerScope

/**
 * Wraps a turbine folder creation as a deferred: stores the step in [UploadPassContext.progressState]
 * under [key] and sends all current steps as a [SyncStep.ParallelStep] to the caller's channel,
 * removing the entry again once the creation has finished or failed.
 *
 * @param step The [TurbineUploadStep] this folder creation represents.
 * @param folderName Human-facing folder name, for display in the progress stream.
 */
internal suspend fun createTurbineFolderDeferred(
    ctx: UploadPassContext,
    key: String,
    step: TurbineUploadStep,
    folderName: String,
    scope: ProducerScope<SyncStep>,
    manager: AutoflyUploadMediaManager,
    create: suspend () -> LibraryItem,
): LibraryItem? {
    // The step stays in progressState until the creation ends, whether it succeeds or fails.
    try {
        ctx.progressState[key] = SyncStep.CreatingTurbineFolder(
            step,
            folderName
        )
        // Sends a snapshot of every running step; trySend never suspends and drops the update if
        // the channel cannot take it.
        scope.trySend(SyncStep.ParallelStep(ctx.progressState.values.toList()))
        val item = with(manager) { scope.createFolderGuarded(key, ctx, create) }
        ctx.progressState.remove(key)
        scope.trySend(SyncStep.ParallelStep(ctx.progressState.values.toList()))
        return item
    } catch (e: Throwable) {
        // Any Throwable, cancellation included, clears the entry and republishes before
        // rethrowing.
        ctx.progressState.remove(key)
        scope.trySend(SyncStep.ParallelStep(ctx.progressState.values.toList()))
        throw e
    }
}
