package com.dorsalix.icarus.ui_common_compose

import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.dorsalix.icarus.core_models.rest.Device
import com.dorsalix.icarus.ui_common_compose.common.PopupRow
import kotlinx.coroutines.flow.emptyFlow
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.ConscryptMode

@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class TmpDevicesMainSmokeTest {
    @Test
    fun renders() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent {
            DevicesMain(
                devices = listOf(DeviceWrapper(Device(id = "1", name = "Drone"), true, true), DeviceWrapper(Device(id = "2", name = "Other"))),
                eventsFlow = emptyFlow(), isOnline = true, versionName = "v1", userName = "u", companyName = "c",
                mediaSyncSummaryUiState = MediaSyncSummaryUiState(), flightLogsSummaryUiState = FlightLogsSummaryUiState(),
                permissionsCardUiState = PermissionsCardUiState(), updateCardUiState = UpdateCardUiState(),
                teamSwitchSelectorUiState = DevicesTeamSwitchSelectorUiState(teamName = "Team"),
                onSyncMedia = {}, onSyncLogs = {}, onGetPermissions = {}, onHidePermissions = {}, onUpdateClick = {}, onHideUpdate = {},
                onShareLogsClick = {}, onSignOutClick = {}, titleText = "Select", instructionsText = "Pick", isLoading = false, errorTitle = null,
                onUploadClick = {}, onScreenShareClick = {}, onDeviceClick = {}, onNextClick = {}, primaryButtonEnabled = true,
                droneIconRes = R.drawable.ic_aircraft_24px, deviceConnected = "Connected", isConnected = true, isConnecting = false,
                connectionContent = {}, cameraFeedVisible = true, showBuySubscription = false, showTrialExpired = false, showMenu = true,
                isUpdaterAvailable = true, isTeamChanging = false, changingToTeamName = "", teamListState = listOf(PopupRow.Item("t", "Team")),
                selectedId = "t", showHeadersInTeamSwitcher = false, onTeamSwitcherItemSelected = {},
            )
        }
        shadowOf(Looper.getMainLooper()).idle()
    }
}
