/*
 * Builds an AlertDialog whose body is one tappable row per SSID. The title, the confirm slot and
 * the Cancel label come from shared composable singletons.
 */
package com.dorsalix.icarus.ui_devices

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Lists the camera networks found; a tap on one hands its SSID to onSelect. Never closes itself:
 * the caller stops showing it from onSelect or onDismiss.
 */
@Composable
internal fun CameraNetworkPickerDialog(
    ssids: List<String>,
    onSelect: (String) -> Unit,
    onDismiss: () -> Unit,
) {
    // A tap outside, the back action and the Cancel button all go to the same onDismiss.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = ComposableSingletonsCameraNetworkPickerDialog.emptyConfirmButton,
        dismissButton = {
            TextButton(onClick = onDismiss, content = ComposableSingletonsCameraNetworkPickerDialog.cancelButtonContent)
        },
        title = ComposableSingletonsCameraNetworkPickerDialog.titleText,
        text = {
            Column {
                // Rows follow list order, and each spans the full width so the whole line is a tap
                // target that passes its exact string. An empty list leaves only the title and
                // Cancel. Duplicate names give duplicate rows that report the same value.
                ssids.forEach { ssid ->
                    Text(
                        text = ssid,
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable { onSelect(ssid) }
                            .padding(vertical = 12.dp),
                    )
                }
            }
        },
    )
}
