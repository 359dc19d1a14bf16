/*
 * Shows a modal dialog for picking a MAVLink connection type and an address, then hands both to
 * the caller. The dialog keeps the chosen type and the address as local Compose state, seeded from
 * the initial values. The segmented toggle reports taps back to the dialog. Each change of type
 * launches a coroutine that asks the caller's resolveAddress for that type's address. Connect and
 * the keyboard's Done action both call onConnect with the current pair, while Cancel or dismissing
 * the dialog calls onDismiss.
 */
package com.dorsalix.icarus.ui_devices

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dorsalix.icarus.core_sdk_architecture.DroneConnectionType
import com.dorsalix.icarus.ui_common_compose.common.AppLabel
import com.dorsalix.icarus.ui_common_compose.theme.AppTheme

import kotlinx.coroutines.launch

// ---------------------------------------------------------------------------
// MAVLink connection dialog
// Connection type segmented picker + address field.
// ---------------------------------------------------------------------------

@Composable
internal fun MavlinkConnectionDialog(
    initialType: DroneConnectionType,
    initialAddress: String,
    resolveAddress: suspend (DroneConnectionType) -> String,
    onConnect: (DroneConnectionType, String) -> Unit,
    onDismiss: () -> Unit
) {
    // This scope is tied to the dialog's composition, so a pending address lookup is cancelled
    // when the dialog leaves the screen.
    val scope = rememberCoroutineScope()
    // remember reads initialType and initialAddress only on first composition, so later changes to
    // those parameters do not reset what the user has chosen.
    var connectionType by remember { mutableStateOf(initialType) }
    var address        by remember { mutableStateOf(initialAddress) }

    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = { onConnect(connectionType, address) }) {
                Text("Connect", fontWeight = FontWeight.Bold)
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text("Cancel") }
        },
        title = { Text("MAVLink Connection") },
        text = {
            Column(
                horizontalAlignment = Alignment.Start
            ) {
                ConnectionTypeToggle(
                    selectedType = connectionType,
                    onTypeSelected = { next ->
                        if (next != connectionType) {
                            connectionType = next
                            // Replace the address with the one resolved for the new type.
                            scope.launch {
                                val resolved = resolveAddress(next)
                                // resolveAddress may suspend, so the result is applied only if the
                                // type is still the one it was requested for. For example, tapping
                                // type A and then type B quickly makes A's late result see
                                // connectionType == B, and it is dropped.
                                if (connectionType == next) address = resolved
                            }
                        }
                    },
                    modifier = Modifier.fillMaxWidth()
                )
                Spacer(Modifier.height(12.dp))
                // The field reads and writes the address state directly. Pressing Done on the
                // keyboard confirms exactly like the Connect button. A disabled field still shows
                // the resolved address.
                OutlinedTextField(
                    value         = address,
                    onValueChange = { address = it },
                    modifier      = Modifier.fillMaxWidth(),
                    // Only address-editable connection types show an active text field.
                    enabled       = connectionType.isAddressEditable,
                    textStyle     = MaterialTheme.typography.bodySmall,
                    label         = { Text("Address") },
                    keyboardOptions = KeyboardOptions(
                        keyboardType = KeyboardType.Uri,
                        imeAction    = ImeAction.Done
                    ),
                    keyboardActions = KeyboardActions(
                        onDone = { onConnect(connectionType, address) }
                    ),
                    singleLine = true
                )
            }
        }
    )
}

/**
 * Draws a stateless segmented row with one equal-width cell for each entry of
 * DroneConnectionType.mavlinkTypes, in that order. It tints the cell for selectedType and reports
 * every tap through onTypeSelected, including taps on the selected cell.
 */
@Composable
private fun ConnectionTypeToggle(
    selectedType: DroneConnectionType,
    onTypeSelected: (DroneConnectionType) -> Unit,
    modifier: Modifier = Modifier
) {
    val shape = RoundedCornerShape(4.dp)
    // The outline and dividers use a 12% tint of onSurface, and the selected fill uses a 12% tint
    // of primary.
    val dividerColor = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.12f)
    val selectedBg = MaterialTheme.colorScheme.primary.copy(alpha = 0.12f)
    // Clipping to the shape keeps cell backgrounds and ripples inside the rounded corners.
    // IntrinsicSize.Min makes the fillMaxHeight cells and dividers match the tallest cell rather
    // than grow to the available height.
    Row(
        modifier = modifier
            .clip(shape)
            .border(1.dp, dividerColor, shape)
            .height(IntrinsicSize.Min),
        verticalAlignment = Alignment.Top
    ) {
        DroneConnectionType.mavlinkTypes.forEachIndexed { i, type ->
            if (i > 0) {
                // Dividers go only between cells, so three types produce two dividers.
                VerticalDivider(
                    modifier = Modifier.fillMaxHeight(),
                    thickness = 1.dp,
                    color = dividerColor
                )
            }
            // clickable comes before padding, so the whole cell, padding included, responds to
            // taps.
            Box(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight()
                    .background(if (type == selectedType) selectedBg else Color.Transparent)
                    .clickable { onTypeSelected(type) }
                    .padding(horizontal = 4.dp, vertical = 10.dp),
                contentAlignment = Alignment.Center
            ) {
                // The label comes from the string resource chosen by labelResFor and is
                // uppercased. It is kept to one line so narrow cells do not grow taller.
                AppLabel(
                    text = stringResource(labelResFor(type)).uppercase(),
                    color = MaterialTheme.colorScheme.primary,
                    fontSize = 12.sp,
                    maxLines = 1
                )
            }
        }
    }
}

@Preview(showBackground = true)
@Composable
private fun MavlinkConnectionDialogPreview() {
    AppTheme(darkTheme = true) {
        // Here the preview's resolveAddress falls back to an empty string when the type has no
        // defaultAddress, and both callbacks do nothing.
        MavlinkConnectionDialog(
            initialType = DroneConnectionType.Wifi,
            initialAddress = "192.168.1.1:14550",
            resolveAddress = { it.defaultAddress ?: "" },
            onConnect = { _, _ -> },
            onDismiss = {}
        )
    }
}
