/*
 * Lays out a vertically scrolling account screen from state and callbacks passed in by the caller.
 * The screen shows a name header, an optional update card, cards for fetch events, media sync and
 * flight logs, an optional permissions card, and a footer with the version and sign-out. The
 * public composable owns the ordering and the 8 dp spacing between cards. The private Header and
 * Footer draw the edges of the stack. A light/dark preview renders it with sample text and empty
 * state.
 */
package com.dorsalix.icarus.ui_common_compose

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.PreviewLightDark
import androidx.compose.ui.unit.dp

import com.dorsalix.icarus.core_models.local.AutoflyEvent
import com.dorsalix.icarus.ui_common_compose.common.AppButton
import com.dorsalix.icarus.ui_common_compose.theme.AppTheme

import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.Flow

/**
 * Holds no state of its own. Each click is passed straight to the callback the caller gives. The
 * update and permissions cards appear only when their UI state is non-null, so passing null is how
 * a caller hides them.
 */
@Composable
fun DevicesInfoCards(
    modifier: Modifier,
    fetchEventsFlow: Flow<AutoflyEvent>,
    isNetworkAvailable: Boolean,
    appVersion: String,
    userName: String? = null,
    companyName: String? = null,
    mediaSyncSummaryUiState: MediaSyncSummaryUiState,
    flightLogsUiState: FlightLogsSummaryUiState,
    permissionsUiState: PermissionsCardUiState? = null,
    appUpdateUiState: UpdateCardUiState? = null,
    onSyncMediaClick: () -> Unit,
    onFlightLogsSyncClick: () -> Unit,
    onSignOutClick: () -> Unit,
    onPermissionsDismissClick: () -> Unit = {},
    onPermissionsAcceptClick: () -> Unit = {},
    onAppUpdateDismissClick: () -> Unit = {},
    onAppUpdatePositiveClick: () -> Unit = {},
    onShareInternalLogsClick: (() -> Unit)? = null,
) {
    // The scroll modifier comes before the padding, so the 8 dp inset scrolls with the content.
    Column(
        modifier = modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 8.dp, vertical = 8.dp),
    ) {
        Header(userName = userName, companyName = companyName)

        // The update card puts its spacer after itself and the permissions card puts its spacer
        // before itself. This keeps exactly one 8 dp gap between neighbouring cards, whichever
        // optional cards are present, with no stray gap at the top or bottom.
        if (appUpdateUiState != null) {
            DevicesUpdateCard(
                uiState = appUpdateUiState,
                onDismissClick = onAppUpdateDismissClick,
                onPositiveClick = onAppUpdatePositiveClick,
            )
            Spacer(modifier = Modifier.height(8.dp))
        }
        // These three cards are always shown. The flow is handed over as is and collected inside
        // the card.
        DevicesFetchEventsCard(
            eventFlow = fetchEventsFlow,
            isNetworkAvailable = isNetworkAvailable,
            onShareInternalLogsClick = onShareInternalLogsClick,
        )
        Spacer(modifier = Modifier.height(8.dp))
        DevicesMediaSyncSummaryCard(
            uiState = mediaSyncSummaryUiState,
            onUploadClick = onSyncMediaClick,
        )
        Spacer(modifier = Modifier.height(8.dp))
        DevicesFlightLogsSummaryCard(
            state = flightLogsUiState,
            onUploadClick = onFlightLogsSyncClick,
        )

        // For example, with permissionsUiState null the flight logs card is followed directly by
        // the weighted spacer and the footer.
        if (permissionsUiState != null) {
            Spacer(modifier = Modifier.height(8.dp))
            DevicesPermissionsCard(
                uiState = permissionsUiState,
                onDismissClick = onPermissionsDismissClick,
                onYesClick = onPermissionsAcceptClick,
            )
        }

        // This is the only weighted child in the column, and it separates the card stack from the
        // footer.
        Spacer(modifier = Modifier.weight(1f))
        Footer(
            appVersion = appVersion,
            onSignOutClick = onSignOutClick,
        )
    }
}

@Composable
private fun Header(
    modifier: Modifier = Modifier,
    userName: String? = null,
    companyName: String? = null,
) {
    // Each name line is drawn only when its value is non-null. The trailing 8 dp spacer is always
    // drawn, so the first card keeps that gap even when both names are null.
    Column(
        modifier = modifier
            .fillMaxWidth(),
    ) {
        if (userName != null) {
            Text(
                text = userName,
                modifier = Modifier
                    .fillMaxWidth(),
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.labelMedium,
            )
        }
        if (companyName != null) {
            Text(
                text = companyName,
                modifier = Modifier
                    .fillMaxWidth(),
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.labelMedium.copy(
                    fontWeight = FontWeight.Light,
                ),
            )
        }
        Spacer(modifier = Modifier.height(8.dp))
    }
}

/**
 * Has no container of its own. Its spacers, text and button become children of the calling Column.
 * The modifier parameter is applied only to the sign-out button.
 */
@Composable
private fun Footer(
    modifier: Modifier = Modifier,
    appVersion: String,
    onSignOutClick: () -> Unit,
) {
    Spacer(modifier = Modifier.height(16.dp))
    Text(
        text = appVersion,
        modifier = Modifier
            .fillMaxWidth(),
        textAlign = TextAlign.Center,
        style = MaterialTheme.typography.labelMedium.copy(
            fontWeight = FontWeight.Light,
        ),
    )
    Spacer(modifier = Modifier.height(4.dp))
    AppButton(
        onClick = onSignOutClick,
        modifier = modifier.fillMaxWidth(),
        text = stringResource(R.string.sign_out),
        textColor = MaterialTheme.colorScheme.error,
        icon = painterResource(R.drawable.ic_sign_out),
        colors = ButtonDefaults.outlinedButtonColors(),
    )
}

@PreviewLightDark
@Composable
fun DevicesInfoCardsPreview() = AppTheme(false) {
    // Leaves the permissions and update states at their null defaults, so neither optional card
    // appears in the preview.
    DevicesInfoCards(
        modifier = Modifier,
        userName = "Sample User",
        companyName = "Example Company",
        appVersion = "v2024.10.24.1",
        mediaSyncSummaryUiState = MediaSyncSummaryUiState(),
        flightLogsUiState = FlightLogsSummaryUiState(),
        isNetworkAvailable = true,
        fetchEventsFlow = emptyFlow(),
        onSyncMediaClick = {},
        onFlightLogsSyncClick = {},
        onSignOutClick = {},
    )
}
