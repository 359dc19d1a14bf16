/*
 * Shows a Compose alert dialog titled with the network name, where the user edits a WiFi password
 * in a masked single-line field. The typed text is kept in local state seeded from
 * initialPassword; OK hands it to onConfirm, while Annulla or an outside dismissal calls
 * onDismiss.
 */
package com.dorsalix.icarus.ui_devices

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation

@Composable
fun WifiPasswordDialog(
    ssid: String,
    initialPassword: String,
    onConfirm: (String) -> Unit,
    onDismiss: () -> Unit,
) {
    // Keyed on initialPassword, so a new value from the caller resets the field and drops any
    // edits, while recompositions with the same value keep them.
    var password by remember(initialPassword) { mutableStateOf(initialPassword) }
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = { onConfirm(password) }) { Text("OK") }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text("Annulla") }
        },
        title = { Text(ssid) },
        text = {
            OutlinedTextField(
                value = password,
                onValueChange = { password = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Password WiFi") },
                visualTransformation = PasswordVisualTransformation(),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                singleLine = true,
            )
        },
    )
}
