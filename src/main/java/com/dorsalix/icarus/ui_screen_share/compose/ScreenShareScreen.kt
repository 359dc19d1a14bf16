/*
 * Draws the screen-cast control screen in Compose purely from a ScreenShareUiState snapshot, and
 * reports every user gesture through the lambdas held in ScreenShareActions. Outside the two
 * previews it keeps no state of its own. ScreenShareScreen stacks a top bar, a weighted middle
 * column and a bottom bar. The middle column uses the running flag to choose between a read-only
 * tag pill and the incident-id inputs, then lays out the three round controls and two optional
 * labels. The private helpers only draw and forward clicks, so the caller must pass back a new
 * state for anything on screen to change.
 */
package com.dorsalix.icarus.ui_screen_share.compose

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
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
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.tooling.preview.PreviewLightDark
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dorsalix.icarus.ui_common_compose.common.AppLabel
import com.dorsalix.icarus.ui_common_compose.theme.AppTheme
import com.dorsalix.icarus.ui_screen_share.R

/**
 * Stateless Jetpack Compose rendering of the Cast Screen screen.
 *
 *   - Top row: a back arrow on the left, the title/subtitle column, and the
 *     device name + email on the right.
 *   - Center: either a read-only tag pill (while running) or the segmented
 *     incident-id inputs plus recent tags (before starting), shown only when
 *     the stream-tag feature is available.
 *   - Big circular start/stop button with a pulse while running and a
 *     progress spinner while starting, flanked by the share button and the
 *     microphone toggle.
 *   - Upload status label and transport stats label.
 *   - Bottom: SDK warning banner, optional "Restart" link and the
 *     "Minimize" link.
 */
@Composable
fun ScreenShareScreen(
    state: ScreenShareUiState,
    actions: ScreenShareActions,
    modifier: Modifier = Modifier,
) {
    // The root column fills the screen with a white background and a 16dp inset, and stacks the
    // top bar, the middle column and the bottom bar in that order.
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(colorResource(R.color.white))
            .padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Passes the device name and email through unchanged; TopBar decides whether each one is
        // shown.
        TopBar(
            deviceName = state.deviceName,
            email = state.email,
            onBack = actions.onBack,
        )

        // weight(1f) gives this column all the height left over after the top and bottom bars.
        // That pins the bottom bar to the bottom edge and centers the controls vertically in the
        // space between.
        Column(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .padding(horizontal = 24.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Tag block, hidden entirely when the stream-tag feature is unavailable.
            if (state.streamTagFeatureAvailable) {
                // While running with a null selectedTagName, no pill is drawn, but the 28dp spacer
                // below is still added, so the controls keep the same vertical offset.
                if (state.running) {
                    // Read-only pill with the selected tag while the stream is active.
                    state.selectedTagName?.let { tagName ->
                        TagPill(label = state.tagLabel, value = tagName)
                    }
                } else {
                    // Segmented incident-number + date inputs before starting.
                    SegmentedIncidentIdInput(
                        incidentNumber = state.incidentNumber,
                        onIncidentNumberChange = actions.onIncidentNumberChange,
                        dateDigits = state.dateDigits,
                        onDateDigitsChange = actions.onDateDigitsChange,
                        modifier = Modifier.fillMaxWidth(0.6f),
                        label = state.tagLabel,
                    )

                    // The 12dp gap is only added together with the chips, so an empty list leaves
                    // no extra space under the inputs.
                    if (state.recentTags.isNotEmpty()) {
                        Spacer(Modifier.height(12.dp))
                        RecentTagsRow(
                            tags = state.recentTags,
                            onClick = actions.onRecentTagClick,
                        )
                    }
                }

                Spacer(Modifier.height(28.dp))
            }

            // Bottom alignment puts the bottoms of the 48dp side buttons level with the bottom of
            // the 80dp start/stop button. The pulse scaling on that button does not change its
            // layout size, so the side buttons stay still while it animates.
            Row(
                horizontalArrangement = Arrangement.spacedBy(16.dp),
                verticalAlignment = Alignment.Bottom,
            ) {
                // --- Share button; a same-size empty Spacer takes its place when
                // hidden so the start/stop button keeps its position. ---
                if (state.shareVisible) {
                    CircleIconButton(
                        iconRes = R.drawable.ic_share_24px,
                        contentDescription = stringResource(R.string.cd_share_stream),
                        tint = colorResource(R.color.autofly_blue),
                        borderColor = colorResource(R.color.autofly_blue),
                        onClick = actions.onShare,
                    )
                } else {
                    // With 16dp spacing the row is 48 + 16 + 80 + 16 + 48 = 208dp wide whether or
                    // not the share button is shown.
                    Spacer(Modifier.size(48.dp))
                }

                // --- Cast Screen / Stop Casting (center) ---
                StartStopButton(
                    running = state.running,
                    starting = state.starting,
                    savingTag = state.savingTag,
                    onClick = actions.onStartStop,
                )

                // --- Enable microphone / Mute (right of Cast Screen) ---
                CircleIconButton(
                    iconRes = if (state.audioEnabled) R.drawable.ic_mic_black_24dp
                    else R.drawable.ic_mic_off_black_24dp,
                    contentDescription = stringResource(R.string.cd_toggle_microphone),
                    tint = if (state.audioEnabled) colorResource(R.color.autofly_blue)
                    else colorResource(R.color.black),
                    borderColor = if (state.audioEnabled) colorResource(R.color.autofly_blue)
                    else colorResource(R.color.autofly_gray1),
                    onClick = actions.onToggleAudio,
                )
            }

            // --- Upload status label, shown only when a status text is set. ---
            if (state.uploadStatusText != null) {
                // The spacer is inside the null check, so a missing status leaves no gap under the
                // controls.
                Spacer(Modifier.height(16.dp))
                AppLabel(
                    text = state.uploadStatusText,
                    color = colorResource(R.color.autofly_blue),
                    fontWeight = FontWeight.Medium,
                    fontSize = 14.sp,
                    textAlign = TextAlign.Center,
                )
            }

            // --- Transport stats line. ---
            if (state.statsVisible) {
                // statsText is drawn only when statsVisible is true, whatever its content. The
                // interactive preview sets both when starting and only clears the flag when
                // stopping.
                Spacer(Modifier.height(16.dp))
                AppLabel(
                    text = state.statsText,
                    color = colorResource(R.color.drawer_secondary_text),
                    fontWeight = FontWeight.Bold,
                    fontSize = 14.sp,
                    textAlign = TextAlign.Center,
                )
            }
        }

        // Drawn after the weighted column, so it always sits at the bottom. The warning line and
        // the Restart link depend on their flags, while Minimize is always shown.
        BottomBar(
            sdkWarnVisible = state.sdkWarnVisible,
            restartVisible = state.restartVisible,
            onRestart = actions.onRestart,
            onMinimize = actions.onMinimize,
        )
    }
}

/**
 * The top row holds the back arrow, the fixed title and subtitle, and an end-aligned block with
 * the device name and email. An empty string drops its line rather than leaving a blank one.
 */
@Composable
private fun TopBar(
    deviceName: String,
    email: String,
    onBack: () -> Unit,
) {
    // On the back icon, clip comes before clickable, so the ripple is circular. Padding comes
    // before size, so the touch area is 8 + 24 + 8 = 40dp while the arrow itself stays 24dp.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Back arrow.
        Icon(
            painter = painterResource(R.drawable.ic_arrow_back_24px),
            contentDescription = stringResource(R.string.back),
            modifier = Modifier
                .clip(CircleShape)
                .clickable(onClick = onBack)
                .padding(8.dp)
                .size(24.dp),
            tint = colorResource(R.color.autofly_blue),
        )
        Spacer(Modifier.width(8.dp))
        // Title + subtitle column; fills the remaining width so the device/email
        // block hugs the end.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            AppLabel(
                text = stringResource(R.string.cast_screen),
                color = colorResource(R.color.black),
                fontWeight = FontWeight.Bold,
                fontSize = 16.sp,
            )
            AppLabel(
                text = stringResource(R.string.streaming_your_controller_screen_to_unleash_live),
                color = colorResource(R.color.black_60),
                fontSize = 14.sp,
            )
        }
        // This column has no weight, so it only takes its content width, and the title column's
        // weight(1f) pushes it to the end. With both strings empty it collapses to zero width.
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.End,
        ) {
            if (deviceName.isNotEmpty()) {
                AppLabel(
                    text = deviceName,
                    color = colorResource(R.color.drawer_secondary_text),
                    fontWeight = FontWeight.Medium,
                    fontSize = 12.sp,
                )
            }
            if (email.isNotEmpty()) {
                AppLabel(
                    text = email,
                    color = colorResource(R.color.drawer_secondary_text),
                    fontWeight = FontWeight.Medium,
                    fontSize = 12.sp,
                )
            }
        }
    }
}

/** Read-only pill showing "label:" + the selected tag name. */
@Composable
private fun TagPill(label: String, value: String) {
    // Clip comes before background, so the tinted fill gets the 8dp rounded corners. Padding after
    // background keeps the text inside the fill.
    Row(
        modifier = Modifier
            .clip(RoundedCornerShape(8.dp))
            .background(colorResource(R.color.autofly_blue_10))
            .padding(horizontal = 16.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A colon is appended to the label. For example, the label "Incident ID" is shown as
        // "Incident ID:", then an 8dp gap, then the tag value.
        AppLabel(
            text = "$label:",
            color = colorResource(R.color.autofly_blue),
            fontSize = 14.sp,
        )
        Spacer(Modifier.width(8.dp))
        AppLabel(
            text = value,
            color = colorResource(R.color.autofly_blue),
            fontWeight = FontWeight.Medium,
            fontSize = 14.sp,
        )
    }
}

/**
 * Lays out all chips in a single row with 8dp gaps; the row neither wraps nor scrolls.
 */
@Composable
private fun RecentTagsRow(
    tags: List<String>,
    onClick: (String) -> Unit,
) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Each chip's callback passes the original tag, not the dashed chip text, so the caller
        // gets the stored value unchanged.
        tags.forEach { tag ->
            RecentTagChip(tag = tag, onClick = { onClick(tag) })
        }
    }
}

/**
 * Draws one recent tag as a rounded, outlined, clickable chip. A tag no longer than
 * DEFAULT_INCIDENT_NUMBER_LENGTH is shown as is; the split position for longer tags comes only
 * from that constant.
 */
@Composable
private fun RecentTagChip(
    tag: String,
    onClick: () -> Unit,
) {
    // Tags longer than 6 chars are shown with a dash after the 6th char.
    val chipText = if (tag.length <= DEFAULT_INCIDENT_NUMBER_LENGTH) tag else "${tag.take(DEFAULT_INCIDENT_NUMBER_LENGTH)}-${tag.drop(DEFAULT_INCIDENT_NUMBER_LENGTH)}"
    // Clip comes before border and clickable, so both the outline and the press ripple stay inside
    // the 12dp rounded shape.
    Box(
        modifier = Modifier
            .clip(RoundedCornerShape(12.dp))
            .border(1.dp, colorResource(R.color.autofly_blue), RoundedCornerShape(12.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = 10.dp, vertical = 4.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        AppLabel(
            text = chipText,
            color = colorResource(R.color.autofly_blue),
            fontWeight = FontWeight.Medium,
            fontSize = 12.sp,
        )
    }
}

/**
 * Draws the 80dp round start/stop control: blue with a play icon when idle, red with a stop icon
 * while running, and with a spinner ring while starting. Taps are ignored and the icon is dimmed
 * to 40% alpha while starting. When running is false, the pulse target equals its start value and
 * the scale is forced to 1f, so the button stays still.
 */
@Composable
private fun StartStopButton(
    running: Boolean,
    starting: Boolean,
    savingTag: Boolean,
    onClick: () -> Unit,
) {
    // Continuous 2s scale 1.0↔1.1 while running.
    // The scale wraps the ENTIRE button (background + icon +
    // progress spinner together), not just the background —
    // see the `Box` modifier below.
    val pulse by rememberInfiniteTransition(label = "castPulse").animateFloat(
        initialValue = 1f,
        targetValue = if (running) 1.1f else 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = 2000),
            repeatMode = RepeatMode.Reverse,
        ),
        label = "castScale",
    )

    // Outer Box exists only to apply the pulse scale to everything
    // (background, icon, progress) as one unit, while keeping the
    // progress spinner a sibling OUTSIDE the clipping background
    // (so it can't be clipped by CircleShape while animating).
    Box(
        modifier = Modifier
            .size(80.dp)
            .scale(if (running) pulse else 1f),
        contentAlignment = Alignment.Center,
    ) {
        // fillMaxSize makes this the full 80dp circle, and clip before clickable keeps the press
        // ripple inside the circle.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .clip(CircleShape)
                .background(
                    colorResource(if (running) R.color.autofly_red else R.color.autofly_blue)
                )
                .clickable(enabled = !starting, onClick = onClick),
            contentAlignment = Alignment.Center,
        ) {
            // The 40dp icon is half the button width. Running selects both the stop icon and the
            // stop description, otherwise the play icon and the start description are used.
            Icon(
                painter = painterResource(
                    if (running) R.drawable.ic_stop_24px else R.drawable.ic_play_arrow_24dp
                ),
                contentDescription = stringResource(
                    if (running) R.string.cd_stop_casting else R.string.cd_start_casting
                ),
                modifier = Modifier
                    .size(40.dp)
                    .alpha(if (starting) 0.4f else 1f),
                tint = colorResource(R.color.white),
            )
        }

        // The spinner is a sibling drawn after the inner circle, so it lies on top of it at the
        // full 80dp with a 4dp stroke. Because it is inside the outer Box, any scale applied there
        // also applies to it.
        if (starting) {
            CircularProgressIndicator(
                modifier = Modifier.fillMaxSize(),
                // Orange while the tag is being saved, green otherwise.
                color = colorResource(if (savingTag) R.color.orange else R.color.autofly_green),
                strokeWidth = 4.dp,
            )
        }
    }
}

/**
 * A small circular icon button — used for both the Share
 * and Enable Microphone controls.
 */
@Composable
private fun CircleIconButton(
    @DrawableRes iconRes: Int,
    contentDescription: String,
    tint: Color,
    borderColor: Color,
    onClick: () -> Unit,
) {
    // Draws a 48dp circle with a 2dp outline in borderColor, and clip before clickable keeps the
    // ripple round. The caller picks the colors: the microphone button passes blue for both tint
    // and border when audio is on, and a black icon with a gray border when it is off.
    Box(
        modifier = Modifier
            .size(48.dp)
            .clip(CircleShape)
            .border(2.dp, borderColor, CircleShape)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Icon(
            painter = painterResource(iconRes),
            contentDescription = contentDescription,
            modifier = Modifier.size(24.dp),
            tint = tint,
        )
    }
}

/**
 * The bottom area shows an optional centered warning line above a centered row of text links.
 */
@Composable
private fun BottomBar(
    sdkWarnVisible: Boolean,
    restartVisible: Boolean,
    onRestart: () -> Unit,
    onMinimize: () -> Unit,
) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Warning that the DJI SDK has already been connected.
        if (sdkWarnVisible) {
            // A 12sp line height on 12sp text keeps a wrapped warning compact; it spans the full
            // width with centered text.
            AppLabel(
                text = stringResource(R.string.dji_sdk_been_connected_warn),
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 4.dp),
                color = colorResource(R.color.autofly_red),
                fontWeight = FontWeight.Medium,
                fontSize = 12.sp,
                textAlign = TextAlign.Center,
                lineHeight = 12.sp,
            )
        }
        // The 16dp spacer is inside the restartVisible branch, so when Restart is hidden, Minimize
        // is centered on its own with no offset.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // "Restart" link, shown only when restartVisible is set.
            if (restartVisible) {
                TextIconAction(
                    iconRes = R.drawable.ic_restart_alt_white_24dp,
                    textRes = R.string.restart,
                    onClick = onRestart,
                )
                Spacer(Modifier.width(16.dp))
            }
            TextIconAction(
                iconRes = R.drawable.ic_minimize,
                textRes = R.string.minimize_app,
                onClick = onMinimize,
            )
        }
    }
}

/** Small icon + label text action, matching the bottom-bar link style. */
@Composable
private fun TextIconAction(
    @DrawableRes iconRes: Int,
    @StringRes textRes: Int,
    onClick: () -> Unit,
) {
    // The order is clip, then clickable, then padding. The ripple is rounded at 6dp and covers the
    // padded area, so the touch area reaches 16dp beyond the content on the left and right and 8dp
    // above and below it.
    Row(
        modifier = Modifier
            .clip(RoundedCornerShape(6.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // contentDescription is null because the label next to the icon already names the action.
        Icon(
            painter = painterResource(iconRes),
            contentDescription = null,
            modifier = Modifier.size(20.dp),
            tint = colorResource(R.color.autofly_blue),
        )
        Spacer(Modifier.width(8.dp))
        AppLabel(
            text = stringResource(textRes),
            color = colorResource(R.color.autofly_blue),
            fontWeight = FontWeight.Medium,
            fontSize = 14.sp,
        )
    }
}

/**
 * An interactive preview shown in light and dark variants. It keeps a local ScreenShareUiState and
 * updates it through the same ScreenShareActions the screen calls, so start/stop, the microphone,
 * the inputs and the recent-tag chips can all be tried.
 */
@PreviewLightDark
@Composable
private fun ScreenShareScreenInteractivePreview() {
    // Local preview state driven by the screen's own actions.
    var state by remember {
        // Held with remember and mutableStateOf, so each reassignment in the action lambdas
        // recomposes the screen. Fields not passed here take ScreenShareUiState's defaults.
        mutableStateOf(
            ScreenShareUiState(
                audioEnabled = false,
                email = "pilot@company.example",
                deviceName = "Mavic 3 Enterprise",
                shareVisible = true,
                streamTagFeatureAvailable = true,
                sdkWarnVisible = true,
                restartVisible = true,
                tagLabel = "Incident ID",
                dateDigits = "23062026",
                recentTags = listOf("31025623062026", "00184223062026"),
            )
        )
    }
    AppTheme(false) {
        // A recent-tag click copies only the leading DEFAULT_INCIDENT_NUMBER_LENGTH characters
        // into incidentNumber. dateDigits keeps its current value, so the rest of the tag is not
        // carried over.
        ScreenShareScreen(
            state = state,
            actions = ScreenShareActions(
                onStartStop = {
                    state = if (state.running) {
                        // Stopping hides the stats and clears the selected tag, so the next run
                        // shows no pill until a full 14-character tag is formed again.
                        state.copy(running = false, statsVisible = false, selectedTagName = null)
                    } else {
                        // The selected tag is the incident number + date digits once
                        // both are complete (14 chars), otherwise null.
                        val joined = state.incidentNumber + state.dateDigits
                        // For example, an incident number of six characters plus the eight preview
                        // date digits gives 14 characters and becomes the tag. With five incident
                        // characters the length is 13, so selectedTagName is null and no pill
                        // appears while running.
                        state.copy(
                            running = true,
                            statsVisible = true,
                            statsText = "Video: 2.5 Mbps | Audio: 48 Kbps | FPS: 30",
                            selectedTagName = joined.takeIf { it.length == 14 },
                        )
                    }
                },
                onToggleAudio = { state = state.copy(audioEnabled = !state.audioEnabled) },
                onIncidentNumberChange = { state = state.copy(incidentNumber = it) },
                onDateDigitsChange = { state = state.copy(dateDigits = it) },
                onRecentTagClick = { tag ->
                    // Selecting a recent tag fills the incident-number field with its first 6 chars.
                    state = state.copy(
                        incidentNumber = tag.take(DEFAULT_INCIDENT_NUMBER_LENGTH),
                    )
                },
            ),
        )
    }
}

/**
 * A static preview of the running layout: the pill with the selected tag, the red stop button, and
 * the stats line, with no warning or Restart link. All actions are no-ops, so taps change nothing.
 */
@Preview
@Composable
private fun ScreenShareScreenRunningPreview() {
    AppTheme(false) {
        ScreenShareScreen(
            state = ScreenShareUiState(
                running = true,
                audioEnabled = true,
                statsVisible = true,
                statsText = "Video: 2.5 Mbps | Audio: 48 Kbps | FPS: 30",
                email = "pilot@company.example",
                deviceName = "Mavic 3 Enterprise",
                shareVisible = true,
                streamTagFeatureAvailable = true,
                sdkWarnVisible = false,
                restartVisible = false,
                tagLabel = "Incident ID",
                selectedTagName = "31025623062026",
                dateDigits = "",
                recentTags = emptyList(),
            ),
            actions = ScreenShareActions(
                onStartStop = {},
                onToggleAudio = {},
                onIncidentNumberChange = {},
                onDateDigitsChange = {},
                onRecentTagClick = {},
            ),
        )
    }
}
