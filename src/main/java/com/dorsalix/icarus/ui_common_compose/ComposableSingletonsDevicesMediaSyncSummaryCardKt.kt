package com.dorsalix.icarus.ui_common_compose

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object `ComposableSingletons$DevicesMediaSyncSummaryCardKt` {
    // Media sync summary card shown in each of its sample states.
    internal val `lambda$1764047526`: @Composable () -> Unit = {
        Column(modifier = Modifier.padding(16.dp), horizontalAlignment = Alignment.Start, verticalArrangement = Arrangement.spacedBy(16.dp)) {
            // Only isConnected is set. Every other field keeps its default.
            val mediaSyncSummaryStateInactive = MediaSyncSummaryUiState(
                isConnected = true,
            )
            DevicesMediaSyncSummaryCard(
                mediaSyncSummaryState = mediaSyncSummaryStateInactive,
                onViewMediaSyncDetailsButtonClick = {},
            )
            // Syncing flag alone, with no file counts, so progress uses the default counts.
            val mediaSyncSummaryStateSyncing = MediaSyncSummaryUiState(
                isSyncing = true,
            )
            DevicesMediaSyncSummaryCard(
                mediaSyncSummaryState = mediaSyncSummaryStateSyncing,
                onViewMediaSyncDetailsButtonClick = {},
            )
            // Only isDownloading is set, to false. The counts stay at their defaults.
            val mediaSyncSummaryStateNothingToSync = MediaSyncSummaryUiState(
                isDownloading = false,
            )
            DevicesMediaSyncSummaryCard(
                mediaSyncSummaryState = mediaSyncSummaryStateNothingToSync,
                onViewMediaSyncDetailsButtonClick = {}
            )
            val mediaSyncSummaryState10of10 = MediaSyncSummaryUiState(
                syncedFiles = 10,
                totalFilesToSync = 10,
            )
            DevicesMediaSyncSummaryCard(
                mediaSyncSummaryState = mediaSyncSummaryState10of10,
                onViewMediaSyncDetailsButtonClick = {},
            )
            // A total of zero covers the case where there is nothing to sync. syncedFiles keeps
            // its default.
            val mediaSyncSummaryState5of10 = MediaSyncSummaryUiState(
                totalFilesToSync = 0,
            )
            DevicesMediaSyncSummaryCard(
                mediaSyncSummaryState = mediaSyncSummaryState5of10,
                onViewMediaSyncDetailsButtonClick = {},
            )
            // 341 of 405 gives 64 files left, about 84% done. This tests three-digit counts.
            val mediaSyncSummaryState405filesToSync = MediaSyncSummaryUiState(
                syncedFiles = 341,
                totalFilesToSync = 405,
            )
            DevicesMediaSyncSummaryCard(
                mediaSyncSummaryState = mediaSyncSummaryState405filesToSync,
                onViewMediaSyncDetailsButtonClick = {},
            )
            // Fully synced (100 of 100) but still flagged, so the warning shows even when
            // complete.
            val mediaSyncSummaryStateCompletedWithWarning = MediaSyncSummaryUiState(
                syncedFiles = 100,
                totalFilesToSync = 100,
                hasWarningCondition = true,
            )
            DevicesMediaSyncSummaryCard(
                mediaSyncSummaryState = mediaSyncSummaryStateCompletedWithWarning,
                onViewMediaSyncDetailsButtonClick = {},
            )
            // 95 of 105 with a warning: 10 files end unsynced.
            val mediaSyncSummaryStateCompletedWithRetries = MediaSyncSummaryUiState(
                syncedFiles = 95,
                totalFilesToSync = 105,
                hasWarningCondition = true,
            )
            DevicesMediaSyncSummaryCard(
                mediaSyncSummaryState = mediaSyncSummaryStateCompletedWithRetries,
                onViewMediaSyncDetailsButtonClick = {},
            )
        }
    }
}
