/*
 * Renders the media sync summary card. It maps a MediaSyncSummaryUiState to an icon, an icon tint,
 * a status message and a text color. It hands these to DevicesInfoCard along with an optional
 * sync-all button wired to onUploadClick. The icon and the message come from separate when chains
 * with different precedence, so they can reflect different flags at once.
 */
package com.dorsalix.icarus.ui_common_compose

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.tooling.preview.PreviewLightDark
import com.dorsalix.icarus.core_common.R
import com.dorsalix.icarus.ui_common_compose.common.AppBodyMedium
import com.dorsalix.icarus.ui_common_compose.theme.AppTheme

@Composable
fun DevicesMediaSyncSummaryCard(
    modifier: Modifier = Modifier,
    uiState: MediaSyncSummaryUiState,
    onUploadClick: () -> Unit,
) {

    // Checks run top to bottom, so a missing SD card wins over loading and error. A total of 0
    // shows the done icon in onSurface, while synced 3 of total 5 falls through to the upload icon
    // in primary.
    val (icon, iconTint) = when {
        !uiState.isSdCardAvailable -> R.drawable.ic_sd_card_alert to MaterialTheme.colorScheme.tertiary
        uiState.isLoading -> R.drawable.ic_downloading to MaterialTheme.colorScheme.onSurface
        uiState.isError -> R.drawable.ic_warning to MaterialTheme.colorScheme.error
        uiState.total == 0 -> R.drawable.ic_cloud_done_48 to MaterialTheme.colorScheme.onSurface
        uiState.total == uiState.synced -> R.drawable.ic_cloud_done_48 to MaterialTheme.colorScheme.secondary
        else -> R.drawable.ic_cloud_upload_24px to MaterialTheme.colorScheme.primary
    }

    // Button visibility comes straight from uiState.showUploadButton, not from the counts checked
    // here.
    DevicesInfoCard(
        modifier = modifier,
        titleRes = R.string.menu_media_sync,
        iconRes = icon,
        iconColor = iconTint,
        buttonVisible = uiState.showUploadButton,
        buttonTextRes = R.string.sync_all,
        onButtonClick = onUploadClick,
    ) {

        // Loading and error are checked before the SD card here. So a state that is loading with
        // no SD card shows the alert icon beside the loading text.
        val text = when {
            uiState.isLoading -> stringResource(R.string.loading_)
            uiState.isError -> stringResource(R.string.something_went_wrong)
            !uiState.isSdCardAvailable -> stringResource(R.string.no_sd_card_found)
            uiState.total == 0 -> stringResource(R.string.no_sd_card_empty)
            else -> stringResource(R.string.synced_x_out_of_y, uiState.synced, uiState.total)
        }

        // The count cases match the icon tint: all synced uses secondary, some pending uses
        // primary, and an empty total stays onSurface.
        val textColor = if (uiState.isError || uiState.isLoading || !uiState.isSdCardAvailable) {
            MaterialTheme.colorScheme.onSurface
        } else {
            when {
                uiState.total != 0 && uiState.total == uiState.synced -> MaterialTheme.colorScheme.secondary
                uiState.total != 0 && uiState.total != uiState.synced -> MaterialTheme.colorScheme.primary
                else -> MaterialTheme.colorScheme.onSurface
            }
        }

        AppBodyMedium(
            text = text,
            modifier = Modifier
                .fillMaxWidth(),
            color = textColor,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
        )
    }
}

@Preview(showBackground = true)
@Composable
@PreviewLightDark
private fun MediaSyncSummaryCardPreview() {
    AppTheme(darkTheme = false) {

    }
}
