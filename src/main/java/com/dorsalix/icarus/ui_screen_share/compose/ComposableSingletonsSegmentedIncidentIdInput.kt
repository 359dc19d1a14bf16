/*
 * Renders SegmentedIncidentIdInput in three fixed previews that share the same date digits,
 * padding and label and differ only in how many incident digits are already entered: none, four
 * and six.
 */
package com.dorsalix.icarus.ui_screen_share.compose

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

@Composable
@Preview(showBackground = true)
fun SegmentedIncidentIdInputEmptyPreview() {
    // onIncidentNumberChange is a no-op, so each preview stays fixed at its given value. This one shows the
    // empty state.
    SegmentedIncidentIdInput(
        incidentNumber = "",
        onIncidentNumberChange = {},
        dateDigits = "23062026",
        modifier = Modifier.padding(16.dp),
        label = "Incident ID",
    )
}

/**
 * Shows the input partly filled, with four incident digits entered.
 */
@Composable
@Preview(showBackground = true)
fun SegmentedIncidentIdInput3102Preview() {
    SegmentedIncidentIdInput(
        incidentNumber = "3102",
        onIncidentNumberChange = {},
        dateDigits = "23062026",
        modifier = Modifier.padding(16.dp),
        label = "Incident ID",
    )
}

/**
 * Six incident digits and none of the date digits, unlike the full screen preview's value, which
 * ends with them.
 */
@Composable
@Preview(showBackground = true)
fun SegmentedIncidentIdInput310256Preview() {
    SegmentedIncidentIdInput(
        incidentNumber = "310256",
        onIncidentNumberChange = {},
        dateDigits = "23062026",
        modifier = Modifier.padding(16.dp),
        label = "Incident ID",
    )
}
