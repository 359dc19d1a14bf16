package com.dorsalix.icarus.ui_common_compose

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object ComposableSingletonsDevicesMediaSyncSummaryCardKt {
    // Media sync summary card shown in each of its sample states.
    internal val previewMediaSyncSummaryStates: @Composable () -> Unit = {
        Column(modifier = Modifier.padding(16.dp), horizontalAlignment = Alignment.Start, verticalArrangement = Arrangement.spacedBy(16.dp)) {
            // Only isSdCardAvailable is set. Every other field keeps its default.
            val mediaSyncSummaryStateInactive = MediaSyncSummaryUiState(
                isSdCardAvailable = true,
            )
            DevicesMediaSyncSummaryCard(
                uiState = mediaSyncSummaryStateInactive,
                onUploadClick = {},
            )
            // Loading flag alone, with no file counts, so progress uses the default counts.
            val mediaSyncSummaryStateSyncing = MediaSyncSummaryUiState(
                isLoading = true,
            )
            DevicesMediaSyncSummaryCard(
                uiState = mediaSyncSummaryStateSyncing,
                onUploadClick = {},
            )
            // Only showUploadButton is set, to false. The counts stay at their defaults.
            val mediaSyncSummaryStateNothingToSync = MediaSyncSummaryUiState(
                showUploadButton = false,
            )
            DevicesMediaSyncSummaryCard(
                uiState = mediaSyncSummaryStateNothingToSync,
                onUploadClick = {}
            )
            val mediaSyncSummaryState10of10 = MediaSyncSummaryUiState(
                synced = 10,
                total = 10,
            )
            DevicesMediaSyncSummaryCard(
                uiState = mediaSyncSummaryState10of10,
                onUploadClick = {},
            )
            // A total of zero covers the case where there is nothing to sync. synced keeps
            // its default.
            val mediaSyncSummaryState5of10 = MediaSyncSummaryUiState(
                total = 0,
            )
            DevicesMediaSyncSummaryCard(
                uiState = mediaSyncSummaryState5of10,
                onUploadClick = {},
            )
            // 341 of 405 gives 64 files left, about 84% done. This tests three-digit counts.
            val mediaSyncSummaryState405filesToSync = MediaSyncSummaryUiState(
                synced = 341,
                total = 405,
            )
            DevicesMediaSyncSummaryCard(
                uiState = mediaSyncSummaryState405filesToSync,
                onUploadClick = {},
            )
            // Fully synced (100 of 100) but flagged as an error, so the error shows even when
            // complete.
            val mediaSyncSummaryStateCompletedWithWarning = MediaSyncSummaryUiState(
                synced = 100,
                total = 100,
                isError = true,
            )
            DevicesMediaSyncSummaryCard(
                uiState = mediaSyncSummaryStateCompletedWithWarning,
                onUploadClick = {},
            )
            // 95 of 105 with an error: 10 files end unsynced.
            val mediaSyncSummaryStateCompletedWithRetries = MediaSyncSummaryUiState(
                synced = 95,
                total = 105,
                isError = true,
            )
            DevicesMediaSyncSummaryCard(
                uiState = mediaSyncSummaryStateCompletedWithRetries,
                onUploadClick = {},
            )
        }
    }
}
