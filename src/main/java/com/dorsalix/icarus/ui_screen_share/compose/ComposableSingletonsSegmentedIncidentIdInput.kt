package com.dorsalix.icarus.ui_screen_share.compose

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

@Composable
@Preview(showBackground = true)
fun SegmentedIncidentIdInputEmptyPreview() {
    // onValueChange is a no-op, so each preview stays fixed at its given value. This one shows the
    // empty state.
    SegmentedIncidentIdInput(
        value = "",
        onValueChange = {},
        dateDigits = "23062026",
        modifier = Modifier.padding(16.dp),
        label = "Incident ID",
    )
}

@Composable
@Preview(showBackground = true)
fun SegmentedIncidentIdInput3102Preview() {
    // Partially filled with four characters.
    SegmentedIncidentIdInput(
        value = "3102",
        onValueChange = {},
        dateDigits = "23062026",
        modifier = Modifier.padding(16.dp),
        label = "Incident ID",
    )
}

@Composable
@Preview(showBackground = true)
fun SegmentedIncidentIdInput310256Preview() {
    // Six characters, with the same dateDigits as the other previews.
    SegmentedIncidentIdInput(
        value = "310256",
        onValueChange = {},
        dateDigits = "23062026",
        modifier = Modifier.padding(16.dp),
        label = "Incident ID",
    )
}
