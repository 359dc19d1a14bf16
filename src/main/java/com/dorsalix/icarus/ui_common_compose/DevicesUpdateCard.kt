/*
 * Renders an update prompt inside DevicesInfoCard: an optional progress bar while loading, then a
 * row holding a dismiss button and a positive action button. All visual state is read from
 * UpdateCardUiState, and the two callbacks are handed straight to the buttons. The composable
 * keeps no state of its own, so the caller must supply a new uiState to show loading or to enable
 * the buttons.
 */
package com.dorsalix.icarus.ui_common_compose

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.PreviewLightDark
import androidx.compose.ui.tooling.preview.PreviewScreenSizes
import androidx.compose.ui.unit.dp

import com.dorsalix.icarus.core_common.R
import com.dorsalix.icarus.ui_common_compose.common.AppButton
import com.dorsalix.icarus.ui_common_compose.theme.AppTheme

@Composable
fun DevicesUpdateCard(
    uiState: UpdateCardUiState,
    onDismissClick: () -> Unit,
    onPositiveClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The info card's own button is switched off and given a no-op handler, so the trailing lambda
    // supplies the only actions.
    DevicesInfoCard(
        modifier = modifier,
        titleRes = uiState.titleRes,
        iconRes = uiState.iconRes,
        iconColor = MaterialTheme.colorScheme.secondary,
        buttonVisible = false,
        onButtonClick = {},
    ) {
        // The progress bar and its top spacer appear only while loading, which makes the card 12dp
        // taller (8dp gap plus 4dp bar) in that state.
        if (uiState.isLoading) {
            Spacer(modifier = Modifier.height(8.dp))
            LinearProgressIndicator(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(4.dp),
                color = MaterialTheme.colorScheme.primary,
            )
        }
        // This 16dp gap is always present and separates the button row from the title or from the
        // progress bar.
        Spacer(modifier = Modifier.height(16.dp))
        // Each button has weight 1f, so on a 328dp-wide row each gets (328 − 8) / 2 = 160dp. The
        // single isButtonsEnable flag enables or disables both buttons together. The dismiss label
        // is a fixed resource, while the action label comes from the state.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Dismiss button
            AppButton(
                modifier = Modifier.weight(1f),
                onClick = onDismissClick,
                textRes = R.string.dismiss,
                fontSize = MaterialTheme.typography.bodyMedium.fontSize,
                enabled = uiState.isButtonsEnable,
                colors = ButtonDefaults.outlinedButtonColors()
            )
            // Positive action button
            AppButton(
                modifier = Modifier.weight(1f),
                onClick = onPositiveClick,
                textRes = uiState.actionButtonText,
                fontSize = MaterialTheme.typography.bodyMedium.fontSize,
                enabled = uiState.isButtonsEnable,
            )
        }
    }
}

@Composable
@PreviewLightDark
@PreviewScreenSizes
private fun UpdateCardPreview() {
    AppTheme(false) {

    }
}
