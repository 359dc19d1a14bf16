/*
 * Renders a card that summarizes flight-log sync progress from a FlightLogsSummaryUiState. It
 * passes the title, icon, tint and sync-all button to DevicesInfoCard, then fills the card body.
 * The icon and tint come from the total, synced and pending counts. The body shows either a
 * no-logs message or a synced-of-total line, plus a pending-of-total row with a small spinner
 * while logs are pending. Button visibility comes from showUploadButton, and taps go straight to
 * onUploadClick.
 */
package com.dorsalix.icarus.ui_common_compose

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.dorsalix.icarus.core_common.R
import com.dorsalix.icarus.ui_common_compose.common.AppBodyMedium
import com.dorsalix.icarus.ui_common_compose.theme.AppTheme

@Composable
fun DevicesFlightLogsSummaryCard(
    state: FlightLogsSummaryUiState,
    onUploadClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Branches are checked in order: an empty or fully synced set gets the check icon in
    // secondary, pending logs get the alert icon in primary, and the rest get it in tertiary. For
    // example, total 10, synced 7, pending 3 gives alert in primary, while total 10, synced 7,
    // pending 0 gives alert in tertiary.
    val (iconId, colorRes) = when {
        state.total == 0 -> R.drawable.ic_data_check to MaterialTheme.colorScheme.secondary
        state.synced == state.total -> R.drawable.ic_data_check to MaterialTheme.colorScheme.secondary
        state.pending > 0 -> R.drawable.ic_data_alert to MaterialTheme.colorScheme.primary
        else -> R.drawable.ic_data_alert to MaterialTheme.colorScheme.tertiary
    }

    DevicesInfoCard(
        modifier = modifier,
        titleRes = R.string.flight_logs_sync,
        iconRes = iconId,
        iconColor = colorRes,
        buttonVisible = state.showUploadButton,
        buttonTextRes = R.string.sync_all,
        onButtonClick = onUploadClick,
    ) {
        // With zero logs the no-flight-logs message is shown in onSurface; otherwise synced and
        // total fill the format string, tinted primary.
        val textToDisplay = if (state.total == 0) stringResource(R.string.no_flight_logs)
        else stringResource(R.string.synced_x_out_of_y, state.synced, state.total)
        AppBodyMedium(
            text = textToDisplay,
            color = if (state.total == 0) MaterialTheme.colorScheme.onSurface
            else MaterialTheme.colorScheme.primary,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
            modifier = Modifier.fillMaxWidth()
        )

        // The pending row and its 12dp spinner appear only while pending is above zero.
        if (state.pending > 0) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                AppBodyMedium(
                    text = stringResource(R.string.pending_x_out_of_y, state.pending, state.total),
                    color = MaterialTheme.colorScheme.secondary,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center,
                )
                Spacer(modifier = Modifier.width(4.dp))
                CircularProgressIndicator(
                    modifier = Modifier.size(12.dp),
                    color = MaterialTheme.colorScheme.primary,
                    strokeWidth = 2.dp
                )
            }

        }
    }
}

@Preview
@Composable
private fun FlightLogsSummaryCardPreview() {
    AppTheme(false) {
    }
}
