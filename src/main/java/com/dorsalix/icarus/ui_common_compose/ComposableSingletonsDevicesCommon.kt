/*
 * Supplies reusable composable lambdas: two show the centered empty SD card message, and a third
 * lays two DevicesInfoCard instances in a column. The column feeds each of those message lambdas
 * to one card as its content. The lambdas read their string and theme values only when invoked, so
 * these come from the surrounding composition.
 */
package com.dorsalix.icarus.ui_common_compose

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign

/**
 * Each val of this object holds one lambda instance created once, so callers get the same instance
 * every time.
 */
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
     * Same text, color, alignment and style as noSdCardText, but a separate instance;
     * devicesColumn passes it to the second card.
     */
    val noSdCardTextAlt: @Composable () -> Unit = {
        Text(
            text = stringResource(R.string.no_sd_card_empty),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.bodyMedium,
        )
    }

    /**
     * These match Column's default arrangement and alignment, so the layout would be the same
     * without them.
     */
    val devicesColumn: @Composable () -> Unit = {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // This card shows and names the action button; the next one omits it and takes
            // DevicesInfoCard's defaults. onButtonClick does nothing in either.
            DevicesInfoCard(
                titleRes = R.string.upload_title,
                iconRes = R.drawable.ic_info,
                iconColor = MaterialTheme.colorScheme.primary,
                buttonVisible = true,
                buttonTextRes = R.string.upload_media_button,
                onButtonClick = { },
                content = noSdCardText,
            )
            DevicesInfoCard(
                titleRes = R.string.upload_title,
                iconRes = R.drawable.ic_info,
                iconColor = MaterialTheme.colorScheme.primary,
                onButtonClick = { },
                content = noSdCardTextAlt,
            )
        }
    }
}
