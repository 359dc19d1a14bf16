package com.dorsalix.icarus.ui_common_compose

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign

internal object ComposableSingletonsDevicesCommon {

    val noSdCardText: @Composable () -> Unit = {
        Text(
            text = stringResource(R.string.no_sd_card_empty),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.bodyMedium,
        )
    }

    /**
     * Same text as noSdCardText, held as a separate lambda so each card below gets its own content
     * instance.
     */
    val noSdCardTextAlt: @Composable () -> Unit = {
        Text(
            text = stringResource(R.string.no_sd_card_empty),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.bodyMedium,
        )
    }

    val devicesColumn: @Composable () -> Unit = {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // This card turns on the icon animation and names the action button; the next one
            // omits both and takes DevicesInfoCard's defaults. onActionClick does nothing in
            // either.
            DevicesInfoCard(
                uploadTitleResId = R.string.upload_title,
                icon = R.drawable.ic_info,
                color = MaterialTheme.colorScheme.primary,
                animateIcon = true,
                actionButtonTextResId = R.string.upload_media_button,
                onActionClick = { },
                content = noSdCardText,
            )
            DevicesInfoCard(
                uploadTitleResId = R.string.upload_title,
                icon = R.drawable.ic_info,
                color = MaterialTheme.colorScheme.primary,
                onActionClick = { },
                content = noSdCardTextAlt,
            )
        }
    }
}
