/*
 * Shows a permission prompt as a devices info card whose only actions are two side-by-side
 * buttons. The title and both button labels are string resources taken from
 * PermissionsCardUiState, and the clicks go to the caller's onDismissClick and onYesClick lambdas.
 * A preview renders it with sample strings.
 */
package com.dorsalix.icarus.ui_common_compose

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.dorsalix.icarus.ui_common_compose.common.AppButton
import com.dorsalix.icarus.ui_common_compose.theme.AppTheme

@Composable
fun DevicesPermissionsCard(
    modifier: Modifier = Modifier,
    uiState: PermissionsCardUiState,
    onDismissClick: () -> Unit,
    onYesClick: () -> Unit,
) {
    // The card's own button is hidden and given a no-op click, and the icon is null, so the two
    // buttons in the trailing content are the only actions.
    DevicesInfoCard(
        modifier = modifier,
        titleRes = uiState.titleRes,
        iconRes = null,
        iconColor = MaterialTheme.colorScheme.primary,
        buttonVisible = false,
        onButtonClick = {},
    ) {
        Spacer(modifier = Modifier.height(8.dp))
        // Both buttons use weight(1f), so they split the width left after the 8dp gap equally,
        // whatever their label lengths; Top alignment lines them up if one label wraps.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            // The negative button comes first and uses outlined colors, while the positive one
            // keeps AppButton's default colors.
            AppButton(
                modifier = Modifier.weight(1f),
                onClick = onDismissClick,
                textRes = uiState.negativeButtonTextRes,
                fontSize = MaterialTheme.typography.bodyMedium.fontSize,
                colors = ButtonDefaults.outlinedButtonColors(),
            )
            AppButton(
                modifier = Modifier.weight(1f),
                onClick = onYesClick,
                textRes = uiState.positiveButtonTextRes,
                fontSize = MaterialTheme.typography.bodyMedium.fontSize,
            )
        }
    }
}

@Preview
@Composable
private fun PermissionsCardPreview() {
    // Sample resources and empty callbacks, so taps in the preview do nothing.
    AppTheme(false) {
        DevicesPermissionsCard(
            modifier = Modifier
                .fillMaxWidth(),
            uiState = PermissionsCardUiState(
                titleRes = R.string.devices_permission_message,
                positiveButtonTextRes = R.string.devices_permission_yes,
                negativeButtonTextRes = R.string.devices_permission_no,
            ),
            onDismissClick = { },
            onYesClick = { }
        )
    }
}
