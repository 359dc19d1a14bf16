/*
 * Builds a preview of the devices info cards: a Row hands DevicesInfoCards fixed sample states, an
 * empty event flow, a fixed network flag, version and user name, and callbacks that do nothing, so
 * the layout renders without live data.
 */
package com.dorsalix.icarus.ui_common_compose

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.dorsalix.icarus.core_models.local.AutoflyEvent

import kotlinx.coroutines.flow.flowOf

internal object ComposableSingletonsDevicesInfoCardsKt {
    // Sample info cards for a connected device with pending media sync.
    internal val previewInfoCards: @Composable () -> Unit = {
        Row(modifier = Modifier, verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.Start) {
            // Called with no values, flowOf completes at once without emitting, so the cards never
            // receive an AutoflyEvent.
            val flowOfAutoFlyFlow = flowOf<AutoflyEvent>()
            // 8 of 10 synced with the upload button shown: 2 files still pending.
            val mediaSyncSummaryState = MediaSyncSummaryUiState(
                synced = 8,
                total = 10,
                showUploadButton = true,
            )
            // The four values are passed by position, so each one's meaning follows the parameter
            // order of FlightLogsSummaryUiState.
            val logsSummaryUiState = FlightLogsSummaryUiState(5, 5, 0, true)
            // Built with no arguments, so every field keeps its default, as does the update state
            // below.
            val permissionsCardUiState = PermissionsCardUiState()
            val updateCardUiState = UpdateCardUiState()
            // Each callback is an empty lambda, so clicks in the preview change nothing.
            DevicesInfoCards(
                modifier = Modifier.fillMaxSize(),
                fetchEventsFlow = flowOfAutoFlyFlow,
                isNetworkAvailable = true,
                appVersion = "1.0.0",
                userName = "John Doe",
                mediaSyncSummaryUiState = mediaSyncSummaryState,
                flightLogsUiState = logsSummaryUiState,
                permissionsUiState = permissionsCardUiState,
                appUpdateUiState = updateCardUiState,
                onSyncMediaClick = {},
                onFlightLogsSyncClick = {},
                onSignOutClick = {},
            )
        }
    }
}
