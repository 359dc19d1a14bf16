package com.dorsalix.icarus.ui_screen_share.compose

import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview

@Composable
@Preview(showBackground = true)
fun ScreenShareScreenPreview() {
    // Shows the SDK warning together with the share link and the tag inputs. incidentNumber ends
    // with the same digits as dateDigits.
    ScreenShareScreen(
        state = ScreenShareUiState(
            sdkWarnVisible = true,
            shareVisible = true,
            statsVisible = true,
            statsText = "Video: 2.5 Mbps | Audio: 48 Kbps | FPS: 30",
            email = "pilot@company.example",
            deviceName = "Mavic 3 Enterprise",
            streamTagFeatureAvailable = true,
            tagLabel = "Incident ID",
            incidentNumber = "31025623062026",
            dateDigits = "23062026",
        ),
        actions = ScreenShareActions(),
    )
}
