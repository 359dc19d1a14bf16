package com.dorsalix.icarus.ui_screen_share.compose

import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview

@Composable
@Preview(showBackground = true)
fun ScreenShareScreenPreview() {
    // Sets isPermissionDenied together with isEligible and isSupported so the denied state
    // renders. incidentNumber ends with the same digits as dateDigits.
    ScreenShareScreen(
        uiState = ScreenShareUiState(
            isEligible = true,
            isPermissionDenied = true,
            isSupported = true,
            statsText = "Video: 2.5 Mbps | Audio: 48 Kbps | FPS: 30",
            userEmail = "pilot@company.example",
            deviceModel = "Mavic 3 Enterprise",
            canEditIncidentId = true,
            incidentIdLabel = "Incident ID",
            incidentNumber = "31025623062026",
            dateDigits = "23062026",
        ),
        actions = ScreenShareActions(),
    )
}
