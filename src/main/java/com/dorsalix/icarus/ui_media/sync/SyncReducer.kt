/*
 * Turns the media sync status and step flows, the metadata update flows and the SDK UI state into
 * one stream of sync progress UI state. The five flows are combined into an Inputs snapshot, and
 * `scan` folds each snapshot into a ReducerState that remembers the last download and upload
 * texts. Only the deduplicated UI part of that state is exposed. A missing repository or EXIF
 * manager is replaced by single-value flows, so the combine can still emit. `cancel` cancels a
 * running metadata update first, and stops the sync only when no metadata update is running.
 */
package com.dorsalix.icarus.ui_media.sync

import android.app.Application
import androidx.compose.ui.graphics.Color
import com.dorsalix.icarus.core_common.formatSpeed
import com.dorsalix.icarus.core_models.local.SyncStatus
import com.dorsalix.icarus.core_models.local.SyncStatusPhase
import com.dorsalix.icarus.core_sdk_architecture.AutoflyMediaExifManager
import com.dorsalix.icarus.core_sdk_architecture.AutoflyUIManager
import com.dorsalix.icarus.core_sdk_architecture.AutoflyUIState
import com.dorsalix.icarus.core_sdk_architecture.MetadataUpdateState
import com.dorsalix.icarus.core_sdk_architecture.MetadataUpdateStep
import com.dorsalix.icarus.core_sdk_architecture.isMissions
import com.dorsalix.icarus.core_sdk_architecture.media.AutoflyMediaRepository
import com.dorsalix.icarus.core_sdk_architecture.media.models.DownloadPrepStage
import com.dorsalix.icarus.core_sdk_architecture.media.models.SyncResult
import com.dorsalix.icarus.core_sdk_architecture.media.models.SyncStep
import com.dorsalix.icarus.core_sdk_architecture.media.models.TurbineUploadStep
import com.dorsalix.icarus.ui_common_compose.theme.autoflyGreen
import com.dorsalix.icarus.ui_common_compose.theme.orange
import com.dorsalix.icarus.ui_media.R
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.scan

/**
 * Reduces the media sync, metadata update and SDK UI state flows into a single [SyncUiState]
 * for the sync progress UI. The upload step text and color come from the highest-priority
 * step of the current (possibly parallel) sync step.
 */
class SyncReducer(
    private val context: Application,
    private val mediaRepository: AutoflyMediaRepository<*>?,
    private val exifManager: AutoflyMediaExifManager?,
    uiManager: AutoflyUIManager,
) {

    /**
     * One snapshot of all inputs; from SyncStatus only `isSyncing` and the phase are kept.
     */
    private data class Inputs(
        val isSyncing: Boolean,
        val phase: SyncStatusPhase,
        val step: SyncStep,
        val isUpdatingMetadata: Boolean,
        val exifState: MetadataUpdateState,
        val uiState: AutoflyUIState
    )

    /** Running (`scan`) state carried across emissions. */
    private data class ReducerState(
        // Last known progress texts, kept while the current step provides none
        val lastDownloadProgress: String = "",
        val lastDownloadMb: String = "",
        val lastUploadProgress: String = "",
        val uiState: SyncUiState = SyncUiState()
    )

    /**
     * `combine` waits until each of the five flows has emitted once. The `flowOf` fallbacks emit a
     * single value that then stays fixed. The chain is cold, so each collector of `state` runs its
     * own fold from a fresh ReducerState.
     */
    private val combinedInputs = combine(
        mediaRepository?.syncStatusFlow ?: flowOf(SyncStatus(syncStatusPhase = SyncStatusPhase.DOWNLOAD)),
        mediaRepository?.syncStepFlow ?: flowOf(SyncStep.NotStarted),
        exifManager?.isUpdatingFilesMetadataFlow ?: flowOf(false),
        exifManager?.stateFlow ?: flowOf(MetadataUpdateState()),
        uiManager.uiStateFlow
    ) { status, step, isUpdatingMetadata, exifState, uiState ->
        Inputs(
            status.isSyncing, status.syncStatusPhase, step,
            isUpdatingMetadata, exifState, uiState
        )
    }
        .scan(ReducerState()) { acc, inputs -> reduce(acc, inputs) }
        .drop(1) // the seed isn't emitted

    /** Only the [SyncUiState] part of the fold state — the rest is internal. */
    val state: Flow<SyncUiState> = combinedInputs
        .map { it.uiState }
        .distinctUntilChanged()

    /**
     * Emits a single null when there is no repository.
     */
    val syncResult: Flow<SyncResult?> = mediaRepository?.onSyncResult ?: flowOf(null)

    fun cancel() {
        // A running metadata update takes precedence, so in that case the sync itself is not
        // stopped.
        if (exifManager?.isUpdatingFilesMetadata == true) exifManager.cancelUpdatingMetadataInstances()
        else mediaRepository?.stopSync()
    }

    fun resetSyncResult() = mediaRepository?.resetSyncResult()

    //
    // Private Methods
    //

    @Suppress("LongMethod")
    private fun reduce(acc: ReducerState, inputs: Inputs): ReducerState {
        val (isSyncing, phase, step, isUpdatingInstanceMetadata, exifState, uiState) = inputs
        // Metadata updating wins over the sync status. A null stage (not syncing, or a phase other
        // than DOWNLOAD or UPLOAD) produces a default SyncUiState further down.
        val syncStage = when {
            isUpdatingInstanceMetadata -> SyncStage.METADATA
            isSyncing -> when (phase) {
                SyncStatusPhase.DOWNLOAD -> SyncStage.DOWNLOAD
                SyncStatusPhase.UPLOAD -> SyncStage.UPLOAD
                else -> null
            }
            else -> null
        }

        // Download progress is ignored while metadata is updating, so the download text falls back
        // to the last known value instead of changing.
        val download = step as? SyncStep.DownloadingFile
        val downloadProgress =
            if (download == null || isUpdatingInstanceMetadata) null else download.progress

        val preparingDownload = step as? SyncStep.PreparingDownload
        val preparingStage =
            if (preparingDownload == null || isUpdatingInstanceMetadata) null else preparingDownload.stage

        // The download text comes from a fallback chain: file counts, then the preparation stage
        // text, then the previous text. Example: DownloadingFile with index 3 of 10 formats "3"
        // and "10". If the next step is FileDownloaded, neither source applies and that text is
        // kept.
        val downloadProgressText =
            downloadProgress?.let {
                context.getString(
                    R.string.sync_downloading_x_from_y,
                    it.currentIndex.toString(),
                    it.totalFilesCount.toString()
                )
            }
                ?: preparingStage?.displayText()
                ?: acc.lastDownloadProgress

        // The MB detail is set to empty when progress lacks either MB value, or while preparing.
        // It keeps the last value only when neither a download nor a preparation step is current.
        val downloadMd = downloadProgress?.let {
            if (it.currentProgressMb != null && it.totalFileSizeMb != null) {
                context.getString(
                    R.string.sync_mb_from_mb,
                    "${it.currentProgressMb?.formatSpeed()}",
                    "${it.totalFileSizeMb?.formatSpeed()}"
                )
            } else ""
        }
            ?: if (preparingStage == null) acc.lastDownloadMb else ""

        // Computed on every emission, whatever the stage, so `lastUploadProgress` stays current.
        val (uploadText, stepColor) = uploadProgressText(step)
        // An empty upload text keeps the last known upload progress, same as downloads
        val uploadStepText = uploadText.ifEmpty { acc.lastUploadProgress }

        // A null stage resets the visible UI state. The `last*` texts are still carried forward in
        // the returned ReducerState.
        val nextState = if (syncStage == null) SyncUiState() else SyncUiState(
            visible = !uiState.isMissions(),
            stage = syncStage,
            title = context.getString(
                if (syncStage == SyncStage.METADATA) R.string.syncing_autofly_metadata
                else R.string.syncing_in_progress
            ),
            progressText = when (syncStage) {
                // The index is shown 1-based: `fileIndex` 0 with `total` 5 formats 1 and 5.
                SyncStage.METADATA -> when (exifState.step) {
                    MetadataUpdateStep.PULLING_MEDIA -> context.getString(R.string.metadata_pulling_media)
                    MetadataUpdateStep.UPDATING_INSTANCES -> context.getString(
                        R.string.metadata_updating_instances,
                        exifState.fileIndex + 1,
                        exifState.total
                    )
                }

                SyncStage.DOWNLOAD -> downloadProgressText
                // Upload MB values are already part of the upload text, so the upload detail text
                // is empty.
                SyncStage.UPLOAD -> uploadStepText
            },
            detailText = when (syncStage) {
                SyncStage.METADATA -> context.getString(R.string.sync_seconds_left, exifState.secondsLeft)
                SyncStage.DOWNLOAD -> downloadMd
                SyncStage.UPLOAD -> ""
            },
            progressIndicatorColor = stepColor
        )


        // The fallback texts are stored even when the stage is null, so the next emission can
        // reuse them.
        return ReducerState(
            lastDownloadProgress = downloadProgressText,
            lastDownloadMb = downloadMd,
            lastUploadProgress = uploadStepText,
            uiState = nextState
        )
    }

    /**
     * Returns an empty text with green when there is no leaf step, for example a ParallelStep with
     * no children. Orange marks only the two waiting steps.
     */
    private fun uploadProgressText(step: SyncStep): Pair<String, Color> {
        // `maxByOrNull` keeps the first element on ties. Example: parallel uploads at index 2
        // (49998) and index 5 (49995) pick index 2. A WaitingForNetwork anywhere in the tree
        // (100000) outranks both.
        val topStep = flatten(step).maxByOrNull { it.priority() }
        return (topStep?.displayText() ?: "") to
            if (topStep is SyncStep.WaitingForNetwork || topStep is SyncStep.WaitingForTokenRefresh) orange
            else autoflyGreen
    }

    /**
     * Recursively replaces each ParallelStep with its leaves in order, so the result never
     * contains a ParallelStep.
     */
    private fun flatten(step: SyncStep): Sequence<SyncStep> {
        if (step !is SyncStep.ParallelStep) return sequenceOf(step)
        return step.steps
            .asSequence()
            .flatMap { flatten(it) }
    }

    /**
     * Waiting and retry states outrank active work. For uploads the priority falls as
     * `currentIndex` grows, so the lowest-index upload wins; a null index counts as 0, giving
     * 50000. Any step not listed, such as download steps, gets 0 and is chosen only when nothing
     * else is present.
     */
    private fun SyncStep.priority(): Long = when (this) {
        SyncStep.WaitingForNetwork -> 100000L
        SyncStep.WaitingForTokenRefresh -> 90000L
        is SyncStep.RetryingFailedFiles -> 80000L
        is SyncStep.UploadingFile -> 50000L - (progress.currentIndex ?: 0)
        is SyncStep.CreatingTurbineFolder -> 30000L
        is SyncStep.CreatingFolder -> 20000L
        SyncStep.Preparing -> 15000L
        is SyncStep.Finished -> 10000L
        SyncStep.NotStarted -> 5000L
        is SyncStep.FileUploaded -> 4000L
        is SyncStep.FileNotUploaded -> 3000L
        else -> 0L
    }

    /**
     * Exhaustive over DownloadPrepStage, so a new stage must get a string here before this
     * compiles.
     */
    private fun DownloadPrepStage.displayText(): String = context.getString(
        when (this) {
            DownloadPrepStage.READING_MEDIA_LIST -> R.string.download_prep_reading_media_list
            DownloadPrepStage.SORTING_SESSIONS -> R.string.download_prep_sorting_sessions
            DownloadPrepStage.FILTERING_NEW_FILES -> R.string.download_prep_filtering_new_files
        }
    )

    /**
     * Exhaustive over SyncStep. ParallelStep yields empty text because `uploadProgressText` only
     * passes flattened leaves here.
     */
    private fun SyncStep.displayText(): String = when (this) {
        is SyncStep.CreatingFolder -> context.getString(
            if (isParent) R.string.sync_creating_sync_folder else R.string.sync_creating_folder,
            folderName
        )

        is SyncStep.CreatingTurbineFolder -> context.getString(
            when (step) {
                TurbineUploadStep.JOB -> R.string.sync_creating_job_folder
                TurbineUploadStep.TASK -> R.string.sync_creating_task_folder
                TurbineUploadStep.BLADE -> R.string.sync_creating_blade_folder
                TurbineUploadStep.BLADE_SIDE -> R.string.sync_creating_blade_side_folder
            },
            folderName
        )

        is SyncStep.Finished -> context.getString(R.string.sync_finished)
        // NotStarted is also the fallback step when there is no repository, so this is the text
        // shown in that case.
        SyncStep.NotStarted -> context.getString(R.string.starting)

        SyncStep.Preparing -> context.getString(R.string.sync_preparing)

        is SyncStep.UploadingFile -> {
            // The MB suffix is appended only when both values are non-null. Otherwise only the
            // file counts are shown.
            context.getString(R.string.sync_uploading_x_from_y, progress.currentIndex.toString(), progress.totalFilesCount.toString()) +
                if (progress.currentProgressMb != null && progress.totalFileSizeMb != null)
                    " (${progress.currentProgressMb?.formatSpeed()} MB/${progress.totalFileSizeMb?.formatSpeed()} MB)" else ""
        }

        SyncStep.WaitingForTokenRefresh -> context.getString(R.string.sync_waiting_for_token_refresh)

        SyncStep.WaitingForNetwork -> context.getString(R.string.sync_waiting_for_network)

        is SyncStep.RetryingFailedFiles -> context.getString(
            R.string.sync_retrying_failed_files,
            attempt,
            maxAttempts,
            fileCount
        )
        is SyncStep.PreparingDownload -> stage.displayText()
        is SyncStep.DownloadingFile -> context.getString(
            R.string.sync_downloading_x_from_y,
            progress.currentIndex.toString(),
            progress.totalFilesCount.toString()
        ) + if (progress.currentProgressMb != null && progress.totalFileSizeMb != null)
            " (${progress.currentProgressMb?.formatSpeed()}/${progress.totalFileSizeMb?.formatSpeed()} MB)" else ""

        is SyncStep.FileDownloaded -> context.getString(
            R.string.sync_file_downloaded,
            file.name
        )

        is SyncStep.FileNotUploaded -> context.getString(
            R.string.sync_file_not_uploaded,
            file.name
        )

        is SyncStep.FileUploaded -> context.getString(
            R.string.sync_file_uploaded,
            file.name
        )

        is SyncStep.FilesDownloaded -> context.getString(R.string.sync_files_downloaded)
        is SyncStep.ParallelStep -> ""
    }
}
