/*
 * Lays out the devices screen as a Row: an optional cards pane on the left, and on the right a
 * main column with the title and team picker, a status area, an optional camera-connection strip
 * and three buttons. Nearly all content arrives as parameters, and each tap is passed back through
 * a callback. The only state kept here is whether the team popup is open. The status area shows
 * one of four contents in a fixed priority. The list's count, keys, content types and rows all
 * index into the same devices list.
 */
package com.dorsalix.icarus.ui_common_compose

import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.dorsalix.icarus.core_models.local.AutoflyEvent
import com.dorsalix.icarus.core_models.rest.Device
import com.dorsalix.icarus.ui_common_compose.common.AppButton
import com.dorsalix.icarus.ui_common_compose.common.AppLabel
import com.dorsalix.icarus.ui_common_compose.common.GroupedSingleSelectPopup
import com.dorsalix.icarus.ui_common_compose.common.PopupRow
import com.dorsalix.icarus.ui_common_compose.theme.AppTheme
import kotlinx.coroutines.flow.Flow

/**
 * The devices screen: on the left the account, sync, permission and update cards (the menu, hidden
 * in autostart); on the right the team switcher, the device list, the connection state of the
 * selected device and the Upload, Screen share and Next buttons. Every action goes back to the
 * caller, which owns the state.
 */
@Composable
fun DevicesMain(
    devices: List<DeviceWrapper>,
    eventsFlow: Flow<AutoflyEvent>,
    isOnline: Boolean,
    versionName: String,
    userName: String?,
    companyName: String?,
    mediaSyncSummaryUiState: MediaSyncSummaryUiState,
    flightLogsSummaryUiState: FlightLogsSummaryUiState,
    permissionsCardUiState: PermissionsCardUiState?,
    updateCardUiState: UpdateCardUiState?,
    teamSwitchSelectorUiState: DevicesTeamSwitchSelectorUiState,
    onSyncMedia: () -> Unit,
    onSyncLogs: () -> Unit,
    onGetPermissions: () -> Unit,
    onHidePermissions: () -> Unit,
    onUpdateClick: () -> Unit,
    onHideUpdate: () -> Unit,
    onShareLogsClick: () -> Unit,
    onSignOutClick: () -> Unit,
    titleText: String,
    instructionsText: String,
    isLoading: Boolean,
    errorTitle: String?,
    onUploadClick: () -> Unit,
    onScreenShareClick: () -> Unit,
    onDeviceClick: (Device) -> Unit,
    onNextClick: () -> Unit,
    primaryButtonEnabled: Boolean,
    @DrawableRes droneIconRes: Int?,
    deviceConnected: String,
    isConnected: Boolean,
    isConnecting: Boolean,
    connectionContent: @Composable () -> Unit,
    cameraFeedVisible: Boolean,
    showBuySubscription: Boolean,
    showTrialExpired: Boolean,
    showMenu: Boolean,
    isUpdaterAvailable: Boolean,
    isTeamChanging: Boolean,
    changingToTeamName: String,
    teamListState: List<PopupRow>,
    selectedId: String?,
    showHeadersInTeamSwitcher: Boolean,
    onTeamSwitcherItemSelected: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The subscription and trial prompts are the freemium screens' own dialogs; the devices
    // screen only passes through whether a device is chosen, so neither flag changes this layout.
    var teamsExpanded by remember { mutableStateOf(false) }

    AppTheme {
        Surface(modifier = modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
            Row(modifier = Modifier.fillMaxSize()) {
                // With the menu shown, the panes share width by weight 1 to 1.4, so the cards get
                // 1/2.4 (about 42%) and the main column about 58%. With the menu hidden, the
                // column's weight alone fills the whole row.
                if (showMenu) {
                    DevicesInfoCards(
                        modifier = Modifier.weight(1f),
                        fetchEventsFlow = eventsFlow,
                        isNetworkAvailable = isOnline,
                        appVersion = versionName,
                        userName = userName,
                        companyName = companyName,
                        mediaSyncSummaryUiState = mediaSyncSummaryUiState,
                        flightLogsUiState = flightLogsSummaryUiState,
                        permissionsUiState = permissionsCardUiState,
                        // The in-app updater is offered only where it can install.
                        appUpdateUiState = updateCardUiState.takeIf { isUpdaterAvailable },
                        onSyncMediaClick = onSyncMedia,
                        onFlightLogsSyncClick = onSyncLogs,
                        onSignOutClick = onSignOutClick,
                        onPermissionsDismissClick = onHidePermissions,
                        onPermissionsAcceptClick = onGetPermissions,
                        onAppUpdateDismissClick = onHideUpdate,
                        onAppUpdatePositiveClick = onUpdateClick,
                        onShareInternalLogsClick = onShareLogsClick,
                    )
                }
                // The padding comes after fillMaxSize, so the 8dp sits inside the column's full
                // weighted width.
                Column(
                    modifier = Modifier
                        .weight(1.4f)
                        .fillMaxSize()
                        .padding(8.dp),
                ) {
                    // The title takes weight 1, so it absorbs spare width and pushes the team
                    // selector to the right end of the row.
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        AppLabel(
                            text = titleText,
                            modifier = Modifier.weight(1f),
                            style = MaterialTheme.typography.titleMedium,
                            fontWeight = FontWeight.Bold,
                        )
                        // The Box anchors the popup to the selector. The open state lives only in
                        // teamsExpanded: it overrides any isExpanded the caller put in
                        // teamSwitchSelectorUiState, and each tap on the selector toggles it.
                        Box {
                            DevicesTeamSwitchSelectorComposable(
                                uiState = teamSwitchSelectorUiState.copy(isExpanded = teamsExpanded),
                                onClick = { teamsExpanded = !teamsExpanded },
                            )
                            // Without headers, the rows are narrowed to PopupRow.Item entries and
                            // every other row kind is dropped. A pick closes the popup and then
                            // hands the id to the caller; a dismiss only closes it.
                            GroupedSingleSelectPopup(
                                expanded = teamsExpanded,
                                onDismissRequest = { teamsExpanded = false },
                                rows = if (showHeadersInTeamSwitcher) teamListState
                                else teamListState.filterIsInstance<PopupRow.Item>(),
                                selectedItemId = selectedId,
                                onItemSelected = {
                                    teamsExpanded = false
                                    onTeamSwitcherItemSelected(it)
                                },
                            )
                        }
                    }
                    AppLabel(text = instructionsText, style = MaterialTheme.typography.bodySmall)
                    Spacer(Modifier.height(8.dp))
                    // Weight 1 gives this box all the column height left after the title,
                    // instructions, camera strip and buttons are measured.
                    Box(modifier = Modifier.weight(1f).fillMaxWidth()) {
                        // The order sets priority: a team change beats loading, loading beats an
                        // error, and the list shows only when none of them applies. For example,
                        // isLoading true with errorTitle set shows a bare spinner and hides the
                        // error.
                        when {
                            isTeamChanging -> ProgressWithText(
                                stringResource(R.string.devices_team_changing, changingToTeamName)
                            )
                            isLoading -> ProgressWithText(null)
                            errorTitle != null -> AppLabel(
                                text = errorTitle,
                                modifier = Modifier.align(Alignment.Center),
                                color = MaterialTheme.colorScheme.error,
                            )
                            else -> LazyColumn(modifier = Modifier.fillMaxSize()) {
                                // Each row's key comes from the lambda, which returns the device
                                // id or, when that is null, the device's hashCode. The count is
                                // read from the same devices list the helpers index into.
                                items(
                                    count = devices.size,
                                    key = DevicesListKeyAt<DeviceWrapper>({ it.device.id ?: it.device.hashCode() }, devices),
                                    contentType = DevicesListContentTypeAt<DeviceWrapper>(DevicesListNullContentType, devices),
                                ) { index ->
                                    DevicesListItemContent(devices, onDeviceClick)(this, index)
                                }
                            }
                        }
                    }
                    // The strip and connectionContent appear together only when cameraFeedVisible
                    // is true. Otherwise the weighted status box grows into their space.
                    if (cameraFeedVisible) {
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .background(MaterialTheme.colorScheme.surface)
                                .padding(8.dp),
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                        ) {
                            // With no icon resource no image is drawn, and the spinner or label
                            // moves to the start of the row.
                            if (droneIconRes != null) {
                                Image(
                                    painter = painterResource(droneIconRes),
                                    contentDescription = null,
                                    modifier = Modifier.size(40.dp),
                                )
                            }
                            // The small spinner shows only while a connection is in progress and
                            // not yet made. Once isConnected is true it hides even if isConnecting
                            // stays true, and the label switches to the secondary colour.
                            if (isConnecting && !isConnected) {
                                CircularProgressIndicator(modifier = Modifier.size(16.dp), strokeWidth = 2.dp)
                            }
                            AppLabel(
                                text = deviceConnected,
                                color = if (isConnected) MaterialTheme.colorScheme.secondary
                                else MaterialTheme.colorScheme.onSurface,
                            )
                        }
                        // This content is measured before the weighted status box, so it takes the
                        // height it needs and the status area shrinks to fit.
                        connectionContent()
                    }
                    // Equal weights give each button a third of the width. Only Next is gated, by
                    // primaryButtonEnabled; Upload and Screen share stay enabled.
                    Row(
                        modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        AppButton(
                            onClick = onUploadClick,
                            modifier = Modifier.weight(1f),
                            textRes = R.string.upload_media_button,
                        )
                        AppButton(
                            onClick = onScreenShareClick,
                            modifier = Modifier.weight(1f),
                            textRes = R.string.devices_screen_share,
                        )
                        AppButton(
                            onClick = onNextClick,
                            modifier = Modifier.weight(1f),
                            enabled = primaryButtonEnabled,
                            textRes = R.string.devices_next,
                        )
                    }
                }
            }
        }
    }
}

/**
 * Fills the space it is given and centres a spinner. With null text, as during plain loading, no
 * label is added beneath it.
 */
@Composable
private fun ProgressWithText(text: String?) {
    Column(
        modifier = Modifier.fillMaxSize(),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center,
    ) {
        CircularProgressIndicator()
        if (text != null) AppLabel(text = text, modifier = Modifier.padding(top = 8.dp))
    }
}
