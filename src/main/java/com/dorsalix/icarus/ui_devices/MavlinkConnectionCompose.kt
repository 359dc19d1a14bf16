/*
 * Draws a drone connection panel: one card for the selected MAVLink link, and, when the link is
 * Wifi and camera setup is supported, a second card that tracks camera network setup. The caller
 * owns all state and passes in the connection flags, the camera setup state and the callbacks;
 * these composables remember only which dialog is open. The camera card turns
 * CameraNetworkSetupState into a dot status, a line of text and a trailing action through small
 * predicate extensions. Its picker and password dialogs open through pendingJoinSsid and
 * showNetworkPicker. Both cards share the StatusChip layout.
 */
package com.dorsalix.icarus.ui_devices

import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dorsalix.icarus.core_common.R
import com.dorsalix.icarus.core_sdk_architecture.CameraNetworkSetupState
import com.dorsalix.icarus.core_sdk_architecture.DroneConnectionType
import com.dorsalix.icarus.ui_common_compose.theme.AppTheme

/**
 * Used by both clip and border in StatusChip, so the background and the outline follow the same
 * rounded corners.
 */
private val ChipShape = RoundedCornerShape(8.dp)
private val ChipPadding = 8.dp
/**
 * Used only for the Ok dot; the other dot colours come from the theme.
 */
private val ConnectedGreen = Color(0xFF43A047)

@Suppress("LongParameterList")
@Composable
fun MavlinkConnectionCompose(
    selectedType: DroneConnectionType,
    address: String,
    isConnected: Boolean,
    isConnecting: Boolean,
    onConnect: (type: DroneConnectionType, address: String) -> Unit,
    resolveAddress: suspend (DroneConnectionType) -> String,
    modifier: Modifier = Modifier,
    cameraNetworkSetupState: CameraNetworkSetupState = CameraNetworkSetupState.Unsupported,
    wifiPassword: String = "",
    videoStreamUri: String? = null,
    onFindAndConnectCamera: () -> Unit = {},
    onSelectCameraNetwork: (ssid: String, password: String) -> Unit = { _, _ -> },
) {
    // Held with remember, so it persists across recompositions and is reset when this composable
    // leaves composition.
    var showDialog by remember { mutableStateOf(false) }
    // The camera card needs both conditions. For example, a Cable link with a Joined camera state
    // shows no camera card.
    val showCameraCard = selectedType == DroneConnectionType.Wifi &&
        cameraNetworkSetupState != CameraNetworkSetupState.Unsupported

    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        // The card's own tap opens the dialog to change settings. The Connect action reconnects
        // with the current type and address unchanged.
        ConnectionStatusCard(
            type = selectedType,
            address = address,
            isConnected = isConnected,
            isConnecting = isConnecting,
            onClick = { showDialog = true },
            onConnect = { onConnect(selectedType, address) },
        )

        if (showCameraCard) {
            CameraStatusCard(
                state = cameraNetworkSetupState,
                wifiPassword = wifiPassword,
                videoStreamUri = videoStreamUri,
                onFindAndConnect = onFindAndConnectCamera,
                onSelectCameraNetwork = onSelectCameraNetwork,
            )
        }

        // Adds to the 6dp item spacing, leaving 8dp below the last card.
        Spacer(Modifier.height(2.dp))
    }

    // Starts from the current type and address. Confirming closes the dialog before forwarding the
    // choice, so it never stays open after a connect. Dismissing only closes it.
    if (showDialog) {
        MavlinkConnectionDialog(
            initialType = selectedType,
            initialAddress = address,
            resolveAddress = resolveAddress,
            onConnect = { type, addr ->
                showDialog = false
                onConnect(type, addr)
            },
            onDismiss = { showDialog = false },
        )
    }
}

// ── Connection status card ────────────────────────────────────────────────────

@Composable
private fun ConnectionStatusCard(
    type: DroneConnectionType,
    address: String,
    isConnected: Boolean,
    isConnecting: Boolean,
    onClick: () -> Unit,
    onConnect: () -> Unit,
) {
    // The dot checks isConnected first, but the trailing slot checks isConnecting first. With both
    // true, the dot is green and the trailing slot shows a spinner.
    StatusChip(
        iconRes = iconResFor(type),
        title = stringResource(labelResFor(type)),
        text = address,
        status = when {
            isConnected -> ChipStatus.Ok
            isConnecting -> ChipStatus.Busy
            else -> ChipStatus.Idle
        },
        onClick = onClick,
        trailing = {
            when {
                // Not connected and not connecting is the only case that shows the Connect action.
                isConnecting -> ChipProgress()
                isConnected -> ChipEditIcon()
                else -> ChipAction(
                    text = stringResource(R.string.connect),
                    onClick = onConnect,
                )
            }
        },
    )
}

// ── Camera setup card ─────────────────────────────────────────────────────────

@Suppress("LongMethod")
@Composable
private fun CameraStatusCard(
    state: CameraNetworkSetupState,
    wifiPassword: String,
    videoStreamUri: String?,
    onFindAndConnect: () -> Unit,
    onSelectCameraNetwork: (ssid: String, password: String) -> Unit,
) {
    // Non-null SSID selects which network the password dialog joins.
    var pendingJoinSsid by remember { mutableStateOf<String?>(null) }
    // Shows the picker when more than one camera network was found.
    var showNetworkPicker by remember { mutableStateOf(false) }
    // Empty for every state except NetworksFound.
    val foundSsids = (state as? CameraNetworkSetupState.NetworksFound)?.ssids.orEmpty()
    // Exactly one candidate is unambiguous: go straight to password entry with no picker (no tap).
    val target = foundSsids.singleOrNull()
    // Keyed on the single SSID, so it runs only when that value changes. Once the user dismisses
    // the password dialog, it does not reopen on its own. The Choose action can still reopen it.
    LaunchedEffect(target) {
        if (target != null) pendingJoinSsid = target
    }
    // When a video stream URI is available and setup is resting, show it as the source.
    // Strip any userinfo (username:password@) before display so credentials never appear on screen.
    val effectiveVideoUri = videoStreamUri
        ?.takeIf { state.isRestingWithoutCamera() && it.isNotBlank() }
        ?.withoutUserInfo()
    val title = stringResource(R.string.camera_card_title)
    // A usable video URI replaces the setup status text. This happens only in the Idle and
    // ScanFoundNone states.
    val text = when (effectiveVideoUri) {
        null -> cameraStatusText(state)
        else -> stringResource(R.string.camera_video_source, effectiveVideoUri)
    }
    // Order matters only in principle, because no state matches more than one of these predicates.
    // A Joined state is Ok; Scanning is Busy; JoinFailed is Error; NetworksFound, Idle and
    // ScanFoundNone are Idle.
    val status = when {
        state.isCameraLinked() -> ChipStatus.Ok
        state.isSetupInFlight() -> ChipStatus.Busy
        state.isCameraFailure() -> ChipStatus.Error
        else -> ChipStatus.Idle
    }
    // The card body is tappable only when the camera is linked or a video source is shown.
    // Otherwise StatusChip gets null, adds no clickable, and only the trailing action responds.
    val cardOnClick: (() -> Unit)? = if (!state.isCameraLinked() && effectiveVideoUri == null) {
        null
    } else {
        onFindAndConnect
    }

    StatusChip(
        iconRes = R.drawable.ic_photo_camera,
        title = title,
        text = text,
        status = status,
        onClick = cardOnClick,
        trailing = {
            when {
                // A spinner takes priority, so no action can start a second flow while setup is
                // running.
                state.isSetupInFlight() -> ChipProgress()
                // Already linked, or showing a video source: nothing to action.
                state.isCameraLinked() || effectiveVideoUri != null -> Unit
                // Networks found: join the only one directly, or open the picker for several.
                state is CameraNetworkSetupState.NetworksFound -> ChipAction(
                    text = stringResource(R.string.camera_choose_action),
                    onClick = {
                        if (foundSsids.size == 1) pendingJoinSsid = foundSsids.single() else showNetworkPicker = true
                    },
                )
                // Join failure/config failure, or a scan that found nothing: retry the whole flow.
                state.isCameraFailure() || state == CameraNetworkSetupState.ScanFoundNone -> ChipAction(
                    text = stringResource(R.string.camera_retry_action),
                    onClick = onFindAndConnect,
                )
                else -> ChipAction(
                    text = stringResource(R.string.camera_find_action),
                    onClick = onFindAndConnect,
                )
            }
        },
    )

    // Both checks are needed. If the state leaves NetworksFound while the flag is still true, the
    // picker hides. It comes back if the state later returns with several SSIDs.
    if (showNetworkPicker && foundSsids.size > 1) {
        CameraNetworkPickerDialog(
            ssids = foundSsids,
            onSelect = { ssid ->
                showNetworkPicker = false
                pendingJoinSsid = ssid
            },
            onDismiss = { showNetworkPicker = false },
        )
    }

    // Shown whenever an SSID is pending, whatever the current state. The confirm action forwards
    // the SSID and password, then clears the SSID so the dialog closes.
    pendingJoinSsid?.let { ssid ->
        WifiPasswordDialog(
            ssid = ssid,
            initialPassword = wifiPassword,
            onConfirm = { password ->
                onSelectCameraNetwork(ssid, password)
                pendingJoinSsid = null
            },
            onDismiss = { pendingJoinSsid = null },
        )
    }
}

/**
 * Must be composable because it reads string resources. The when covers every state listed, with
 * no else branch.
 */
@Composable
private fun cameraStatusText(state: CameraNetworkSetupState): String = when (state) {
    // Unsupported and Idle share the "not connected" text.
    CameraNetworkSetupState.Unsupported,
    CameraNetworkSetupState.Idle,
    -> stringResource(R.string.camera_not_connected)

    is CameraNetworkSetupState.NetworksFound ->
        pluralStringResource(
            R.plurals.camera_networks_found,
            state.ssids.size,
            state.ssids.size,
        )

    // The networks-found plural uses the count both to pick the plural form and as its format
    // argument. For example, 3 SSIDs selects the plural form for 3 and inserts 3.
    CameraNetworkSetupState.Scanning ->
        stringResource(R.string.camera_network_scanning)

    CameraNetworkSetupState.ScanFoundNone ->
        stringResource(R.string.camera_network_none_found)

    is CameraNetworkSetupState.Joining ->
        stringResource(R.string.camera_network_joining, state.ssid)

    is CameraNetworkSetupState.Joined ->
        stringResource(R.string.camera_network_joined, state.ssid)

    is CameraNetworkSetupState.JoinFailed ->
        stringResource(R.string.camera_network_join_failed, state.ssid)

    is CameraNetworkSetupState.Reconnecting ->
        stringResource(R.string.camera_network_reconnecting, state.ssid)

    // Waiting for SSH credentials and configuring forwarding share one text. Both also count as in
    // flight.
    CameraNetworkSetupState.AwaitingSshCredentials,
    CameraNetworkSetupState.ConfiguringMavfwd,
    -> stringResource(R.string.camera_network_configuring)

    // MavfwdConfigured and Joined both count as linked, so both give a green dot.
    CameraNetworkSetupState.MavfwdConfigured ->
        stringResource(R.string.camera_network_configured)

    is CameraNetworkSetupState.MavfwdConfigFailed ->
        stringResource(R.string.camera_network_config_failed)
}

/**
 * These states give a Busy dot and a spinner. Every other state, including NetworksFound, leaves
 * the trailing slot free for an action.
 */
private fun CameraNetworkSetupState.isSetupInFlight(): Boolean = when (this) {
    CameraNetworkSetupState.Scanning,
    is CameraNetworkSetupState.Joining,
    is CameraNetworkSetupState.Reconnecting,
    CameraNetworkSetupState.AwaitingSshCredentials,
    CameraNetworkSetupState.ConfiguringMavfwd,
    -> true
    else -> false
}

/** Strips the userinfo section (`user:password@`) from a URI so credentials never render. */
private fun String.withoutUserInfo(): String =
    Regex("://[^/@\\s]+@").replace(this, "://")

/**
 * Only these two states let a video URI replace the status text and make the card tappable.
 */
private fun CameraNetworkSetupState.isRestingWithoutCamera(): Boolean = when (this) {
    CameraNetworkSetupState.Idle,
    CameraNetworkSetupState.ScanFoundNone,
    -> true
    else -> false
}

/**
 * Linked states give an Ok dot, an empty trailing slot and a tappable card that calls
 * onFindAndConnect.
 */
private fun CameraNetworkSetupState.isCameraLinked(): Boolean = when (this) {
    is CameraNetworkSetupState.Joined,
    CameraNetworkSetupState.MavfwdConfigured,
    -> true
    else -> false
}

/**
 * Failure states give an Error dot, error-coloured text and the Retry action.
 */
private fun CameraNetworkSetupState.isCameraFailure(): Boolean = when (this) {
    is CameraNetworkSetupState.JoinFailed,
    is CameraNetworkSetupState.MavfwdConfigFailed,
    -> true
    else -> false
}

// ── Status chip layout ────────────────────────────────────────────────────────

@Composable
private fun StatusChip(
    iconRes: Int,
    title: String,
    text: String,
    status: ChipStatus,
    onClick: (() -> Unit)?,
    trailing: @Composable () -> Unit,
) {
    // One colour tints the background at 4% alpha, the border at 12%, the icon at 80% and the body
    // text at 70%.
    val primary = MaterialTheme.colorScheme.onSurface

    // clip comes before background and clickable, so the fill and the ripple stay inside the
    // rounded shape. The padding comes after clickable, so the whole chip, padding included, is
    // the touch area.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(ChipShape)
            .background(primary.copy(alpha = 0.04f))
            .border(1.dp, primary.copy(alpha = 0.12f), ChipShape)
            .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier)
            .padding(ChipPadding),
    ) {
        // Header row: dot, icon, title, then the trailing content.
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The dot comes first so the status can be read before the title.
            StatusDot(status = status)
            Spacer(Modifier.width(6.dp))
            // Decorative only; the title text carries the meaning.
            Icon(
                painter = painterResource(iconRes),
                contentDescription = null,
                modifier = Modifier.size(14.dp),
                tint = primary.copy(alpha = 0.8f),
            )
            Spacer(Modifier.width(6.dp))
            // weight(1f) gives the title the leftover width. Long titles are cut with an ellipsis
            // and the trailing content stays pinned to the right.
            Text(
                text = title,
                style = MaterialTheme.typography.bodyMedium,
                color = primary,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.weight(1f),
            )
            // Centres spinners, icons and action text, which have different sizes, within the row.
            Box(contentAlignment = Alignment.Center) { trailing() }
        }
        // Body text allows two lines, so longer addresses or SSIDs wrap once before they are cut.
        Text(
            text = text,
            style = MaterialTheme.typography.bodySmall,
            color = if (status == ChipStatus.Error) {
                // Only Error status switches the text to the theme error colour.
                MaterialTheme.colorScheme.error
            } else {
                primary.copy(alpha = 0.7f)
            },
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.padding(top = 4.dp),
        )
    }
}

/** The state a status chip's dot shows. */
private enum class ChipStatus { Ok, Busy, Error, Idle }

/**
 * Maps each status to a colour. Only Busy also animates the dot.
 */
@Composable
private fun StatusDot(status: ChipStatus) {
    val color = when (status) {
        ChipStatus.Ok -> ConnectedGreen
        ChipStatus.Busy -> MaterialTheme.colorScheme.primary
        ChipStatus.Error -> MaterialTheme.colorScheme.error
        ChipStatus.Idle -> MaterialTheme.colorScheme.onSurface.copy(alpha = 0.3f)
    }
    // The infinite transition exists only while the status is Busy. Leaving Busy removes it from
    // composition and stops the animation.
    val alpha = if (status == ChipStatus.Busy) {
        val inf = rememberInfiniteTransition(label = "statusDot")
        val a by inf.animateFloat(
            initialValue = 0.3f,
            targetValue = 1f,
            animationSpec = infiniteRepeatable(
                tween(800),
                RepeatMode.Reverse,
            ),
            label = "statusDotAlpha",
        )
        // Fades from 0.3 to 1 over 800ms, then back, so one full pulse takes 1600ms.
        a
    } else {
        1f
    }
    // The 8dp box draws a filled circle at the chosen colour and alpha.
    Box(
        modifier = Modifier
            .size(8.dp)
            .alpha(alpha)
            .background(color, CircleShape),
    )
}

/**
 * The outer start padding sits outside the clip and clickable, so it is a gap that does not take
 * taps. The inner padding enlarges the tappable area around the label.
 */
@Composable
private fun ChipAction(text: String, onClick: () -> Unit) {
    Text(
        text = text.uppercase(),
        color = MaterialTheme.colorScheme.primary,
        fontSize = 12.sp,
        fontWeight = FontWeight.Medium,
        maxLines = 1,
        modifier = Modifier
            .padding(start = 8.dp)
            .clip(RoundedCornerShape(4.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = 4.dp, vertical = 2.dp),
    )
}

/**
 * Sized to match the 14dp icon so the header row height does not change.
 */
@Composable
private fun ChipProgress() {
    CircularProgressIndicator(
        modifier = Modifier
            .padding(start = 8.dp)
            .size(14.dp),
        strokeWidth = 2.dp,
    )
}

/**
 * Shown when connected; it hints that a tap on the card opens the connection dialog. Unlike the
 * header icon, it has a content description.
 */
@Composable
private fun ChipEditIcon() {
    Icon(
        painter = painterResource(R.drawable.ic_edit),
        contentDescription = stringResource(R.string.edit),
        modifier = Modifier
            .padding(start = 8.dp)
            .size(14.dp),
        tint = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.5f),
    )
}

/**
 * The else branch covers Emulator and any other connection type.
 */
private fun iconResFor(type: DroneConnectionType): Int = when (type) {
    DroneConnectionType.Wifi -> R.drawable.ic_connection_wifi
    DroneConnectionType.Cable -> R.drawable.ic_connection_usb
    else -> R.drawable.ic_connection_emulator
}

/**
 * Public, unlike iconResFor. It uses the same mapping, with the emulator label for every type that
 * is not Wifi or Cable.
 */
fun labelResFor(type: DroneConnectionType): Int = when (type) {
    DroneConnectionType.Wifi -> R.string.connection_type_wifi
    DroneConnectionType.Cable -> R.string.connection_type_cable
    else -> R.string.connection_type_emulator
}

// ── Previews ─────────────────────────────────────────────────────────────────

@Suppress("UNUSED_PARAMETER")
@Composable
@Preview
private fun MavlinkConnectionPreview_WifiIdle() = PreviewHost(
    type = DroneConnectionType.Wifi,
    address = "udpin://0.0.0.0:14550",
    cameraState = CameraNetworkSetupState.Idle,
)

/**
 * Both cards show Busy: the connection dot pulses and the camera card shows a spinner.
 */
@Suppress("UNUSED_PARAMETER")
@Composable
@Preview
private fun MavlinkConnectionPreview_Scanning() = PreviewHost(
    type = DroneConnectionType.Wifi,
    address = "udpin://0.0.0.0:14550",
    isConnecting = true,
    cameraState = CameraNetworkSetupState.Scanning,
)

/**
 * Both dots green. The connection card shows the edit icon and the camera card shows no action.
 */
@Suppress("UNUSED_PARAMETER")
@Composable
@Preview
private fun MavlinkConnectionPreview_Joined() = PreviewHost(
    type = DroneConnectionType.Wifi,
    address = "udpin://0.0.0.0:14550",
    isConnected = true,
    cameraState = CameraNetworkSetupState.Joined("OpenIPC_a1b2c3"),
)

/**
 * Red dot, error-coloured join-failed text and the Retry action.
 */
@Suppress("UNUSED_PARAMETER")
@Composable
@Preview
private fun MavlinkConnectionPreview_JoinFailed() = PreviewHost(
    type = DroneConnectionType.Wifi,
    address = "udpin://0.0.0.0:14550",
    cameraState = CameraNetworkSetupState.JoinFailed("OpenIPC_a1b2c3", "timeout"),
)

/**
 * Calls MavlinkConnectionCompose directly because PreviewHost has no videoStreamUri parameter. The
 * Idle state with a non-blank URI shows the video source text and makes the camera card tappable.
 */
@Suppress("UNUSED_PARAMETER")
@Composable
@Preview
private fun MavlinkConnectionPreview_SimulatorVideo() = AppTheme(true) {
    MavlinkConnectionCompose(
        selectedType = DroneConnectionType.Wifi,
        address = "udpin://0.0.0.0:14550",
        isConnected = false,
        isConnecting = false,
        onConnect = { _, _ -> },
        resolveAddress = { "" },
        cameraNetworkSetupState = CameraNetworkSetupState.Idle,
        videoStreamUri = "udp://0.0.0.0:9000",
    )
}

/**
 * No camera card, because the type is not Wifi and the camera state defaults to Unsupported.
 */
@Suppress("UNUSED_PARAMETER")
@Composable
@Preview
private fun MavlinkConnectionPreview_Cable() = PreviewHost(
    type = DroneConnectionType.Cable,
    address = "serial:///dev/ttyACM0:57600",
    isConnected = true,
)

/**
 * Emulator link while connecting: pulsing dot and spinner.
 */
@Suppress("UNUSED_PARAMETER")
@Composable
@Preview
private fun MavlinkConnectionPreview_Emulator() = PreviewHost(
    type = DroneConnectionType.Emulator,
    address = "tcpout://10.0.2.2:5770",
    isConnecting = true,
)

/**
 * Shared preview wrapper with no-op callbacks. Its Unsupported default hides the camera card
 * unless a preview passes another state.
 */
@Composable
private fun PreviewHost(
    type: DroneConnectionType,
    address: String,
    isConnected: Boolean = false,
    isConnecting: Boolean = false,
    cameraState: CameraNetworkSetupState = CameraNetworkSetupState.Unsupported,
) {
    AppTheme(true) {
        MavlinkConnectionCompose(
            selectedType = type,
            address = address,
            isConnected = isConnected,
            isConnecting = isConnecting,
            onConnect = { _: DroneConnectionType, _: String -> },
            resolveAddress = { "" },
            cameraNetworkSetupState = cameraState,
        )
    }
}
