/*
 * Hosts AutoflyVideoInteractor in two Compose previews, over a gradient backdrop and above a panel
 * of toggle chips. Each preview keeps a VideoInteractionState and the text of the last action in
 * remembered state. Actions the interactor emits go through describe for the status line and then
 * through reduce for the next state, while the chips replace the state directly through onState.
 * The backdrop, interactor and controls all read that one state, so any change recomposes them
 * together.
 */
package com.dorsalix.icarus.ui_screen_autofly.videointeractor

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dorsalix.icarus.core_models.local.AutoflyFocusMode
import com.dorsalix.icarus.core_models.local.AutoflyThermalRegion
import com.dorsalix.icarus.core_models.local.screen.AutoflyScreenAction
import com.dorsalix.icarus.core_models.local.screen.VideoInteractionState

@Preview(showBackground = false)
@Composable
private fun AutoflyVideoInteractorInteractivePreview() {
    // Seeded once from previewDefaultState and kept across recompositions; every change, from the
    // interactor or the chips, swaps in a whole new value made with copy.
    var state by remember { mutableStateOf(previewDefaultState()) }
    // Holds the describe text of the most recent interactor action; chip edits do not touch it, so
    // it keeps showing the last gesture.
    var lastAction by remember { mutableStateOf("—") }

    Column(modifier = Modifier.fillMaxSize().background(Color.Black)) {
        // weight(1f) gives this box all the height the control panel below leaves free. The
        // backdrop is its first child, so the interactor, declared after it, is drawn on top.
        Box(
            modifier = Modifier.weight(1f).fillMaxWidth(),
            contentAlignment = Alignment.TopStart,
        ) {
            // Stand-in video frame: split-screen when in Thermal + PIP, single frame otherwise.
            PreviewVideoBackground(state = state)
            // Each emitted action first updates the status text and then the state, so actions
            // that reduce leaves unchanged still appear after "last:".
            AutoflyVideoInteractor(
                state = state,
                onAction = { action ->
                    lastAction = describe(action)
                    state = reduce(state, action)
                },
            )
        }
        // Chip edits replace the state as given and never pass through reduce or update
        // lastAction.
        PreviewControls(
            state = state,
            lastAction = lastAction,
            onState = { state = it },
        )
    }
}

@Preview(showBackground = false)
@Composable
private fun AutoflyVideoInteractorPipPreview() {
    // Starts with Thermal and PIP both on, so PreviewVideoBackground opens in its two-half layout
    // without any chip presses.
    var state by remember {
        mutableStateOf(previewDefaultState().copy(isThermalLens = true, isPip = true))
    }
    var lastAction by remember { mutableStateOf("—") }

    Column(modifier = Modifier.fillMaxSize().background(Color.Black)) {
        Box(
            modifier = Modifier.weight(1f).fillMaxWidth(),
            contentAlignment = Alignment.TopStart,
        ) {
            PreviewVideoBackground(state = state)
            AutoflyVideoInteractor(
                state = state,
                onAction = { action ->
                    lastAction = describe(action)
                    state = reduce(state, action)
                },
            )
        }
        PreviewControls(state = state, lastAction = lastAction, onState = { state = it })
    }
}

// region Preview scaffolding

private fun previewDefaultState() = VideoInteractionState(
    isInteractionEnabled = true,
    focusMode = AutoflyFocusMode.AF,
    isAeLocked = false,
    evLabels = listOf("-3.0", "-2.0", "-1.0", "0.0", "+1.0", "+2.0", "+3.0"),
    currentEvIndex = 3,
    1f,
    10f,
    currentZoom = 1f,
    true,
    null,
    null,
    isThermalLens = false,
    isPip = false,
    isMetric = true,
)

/** Pure slice reduction of the preview's local state; unhandled actions leave it unchanged. */
private fun reduce(
    state: VideoInteractionState,
    action: AutoflyScreenAction.Camera,
): VideoInteractionState = when (action) {
    is AutoflyScreenAction.Camera.TapFocusMeter -> state
    is AutoflyScreenAction.Camera.SetEv -> state.copy(currentEvIndex = action.index)
    // Gimbal start, rotate and stop return the state unchanged, as TapFocusMeter does; the preview
    // only reports them through describe.
    AutoflyScreenAction.Camera.GimbalStart -> state
    is AutoflyScreenAction.Camera.GimbalRotate -> state
    AutoflyScreenAction.Camera.GimbalStop -> state
    is AutoflyScreenAction.Camera.SetZoom -> state.copy(currentZoom = action.ratio)
    is AutoflyScreenAction.Camera.SetInteractionEnabled ->
        state.copy(isInteractionEnabled = action.enabled)
    is AutoflyScreenAction.Camera.ThermalSpot ->
        state.copy(thermalSpotTemperatureC = action.yPercent * 25.0 + 20.0)
    is AutoflyScreenAction.Camera.ThermalRegion -> {
        // Width and height of the dragged rectangle, in the same fractional units as its edges;
        // for example, left 0.2 and right 0.6 give w = 0.4.
        val w = action.right - action.left
        val h = action.bottom - action.top
        // Puts two points inside the rectangle at 25%/30% and 70%/65% of its size. With left 0.2,
        // top 0.1, right 0.6 and bottom 0.5, they land at (0.3, 0.22) and (0.48, 0.36). The three
        // leading numbers are fixed literals, so they are the same for every region.
        state.copy(
            thermalRegion = AutoflyThermalRegion(
                31.2,
                22.5,
                47.8,
                action.left + w * 0.25 to action.top + h * 0.3,
                action.left + w * 0.7 to action.top + h * 0.65,
            ),
        )
    }
    else -> state
}

/**
 * Builds the short text shown after "last:" in the control panel. Fractions go through pct and
 * gimbal speeds through one. Any action not listed falls back to its class's simple name, or to
 * "unknown action" when that name is null, as it is for anonymous classes.
 */
private fun describe(action: AutoflyScreenAction.Camera): String = when (action) {
    is AutoflyScreenAction.Camera.TapFocusMeter ->
        "focus/meter @ ${action.xPercent.pct()},${action.yPercent.pct()}"
    is AutoflyScreenAction.Camera.SetEv -> "setEv index=${action.index}"
    // Object actions such as GimbalStart are matched by equality, without is, because each has a
    // single instance.
    AutoflyScreenAction.Camera.GimbalStart -> "gimbal start"
    is AutoflyScreenAction.Camera.GimbalRotate ->
        "gimbal yaw=${action.yawSpeed.one()} pitch=${action.pitchSpeed.one()}"
    AutoflyScreenAction.Camera.GimbalStop -> "gimbal stop"
    is AutoflyScreenAction.Camera.SetZoom -> "zoom=${"%.2f".format(action.ratio)}x"
    is AutoflyScreenAction.Camera.SetInteractionEnabled -> "interaction=${action.enabled}"
    is AutoflyScreenAction.Camera.ThermalSpot ->
        "thermal spot @ ${action.xPercent.pct()},${action.yPercent.pct()}"
    is AutoflyScreenAction.Camera.ThermalRegion ->
        "thermal region ${action.left.pct()},${action.top.pct()} → " +
            "${action.right.pct()},${action.bottom.pct()}"
    AutoflyScreenAction.Camera.ToggleAeLock -> "toggle AE lock"
    AutoflyScreenAction.Camera.CycleFocusMode -> "cycle focus mode"
    is AutoflyScreenAction.Camera.SetManualFocusPercent -> "manual focus=${action.percent}%"
    is AutoflyScreenAction.Camera.SetExposureMode -> "exposure mode=${action.mode}"
    is AutoflyScreenAction.Camera.SetIsoIndex -> "iso index=${action.index}"
    is AutoflyScreenAction.Camera.SetApertureIndex -> "aperture index=${action.index}"
    is AutoflyScreenAction.Camera.SetShutterIndex -> "shutter index=${action.index}"
    is AutoflyScreenAction.Camera.ZoomStep -> "zoom step=${action.delta}"
    AutoflyScreenAction.Camera.ToggleZoomPipLink -> "toggle zoom-PIP"
    is AutoflyScreenAction.Camera.ZoomRatio -> "zoom ratio ${"%.2f".format(action.ratio)}x"
    AutoflyScreenAction.Camera.DismissThermalPalettePanel -> "dismiss thermal palette panel"
    is AutoflyScreenAction.Camera.SelectThermalPalette -> "select thermal palette ${action.palette}"
    is AutoflyScreenAction.Camera.SetThermalIsothermRange ->
        "set thermal isotherm range ${"%.1f".format(action.from)}–${"%.1f".format(action.to)}"
    AutoflyScreenAction.Camera.ToggleThermalIsotherm -> "toggle thermal isotherm"
    AutoflyScreenAction.Camera.ToggleThermalPalettePanel -> "toggle thermal palette panel"
    AutoflyScreenAction.Camera.ToggleThermalPip -> "toggle thermal PIP"
    else -> action::class.simpleName ?: "unknown action"
}

/**
 * Scales a fraction to a whole percent, truncating toward zero: 0.456 gives "45%" and 0.999 gives
 * "99%".
 */
private fun Double.pct(): String = "${(this * 100).toInt()}%"

/**
 * Rounds to one decimal place, so 0.37 gives "0.4"; String.format uses the default locale, so the
 * decimal separator follows it.
 */
private fun Double.one(): String = "%.1f".format(this)

/**
 * Stand-in video frame shown behind the interactor in previews: a single full-frame view normally,
 * side-by-side Thermal and RGB halves in Thermal + PIP, with a corner label identifying what's in
 * each half.
 */
@Composable
private fun PreviewVideoBackground(state: VideoInteractionState) {
    // linearGradient with no start or end runs from the top-left corner to the bottom-right, so
    // both brushes shade diagonally across whatever box they fill.
    val rgbGradient = Brush.linearGradient(
        listOf(Color(0xFF2E4A6B), Color(0xFF6B8FB5)),
    )
    val thermalGradient = Brush.linearGradient(
        listOf(Color(0xFF3A0A4A), Color(0xFFE05A1B), Color(0xFFFFE08A)),
    )
    // Thermal with PIP must be tested before Thermal alone. PIP without Thermal falls through to
    // the single RGB frame.
    when {
        state.isThermalLens && state.isPip -> Row(
            modifier = Modifier.fillMaxSize(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // Both halves take weight(1f), so they split the width equally, with Thermal on the
            // left and RGB on the right.
            Box(
                modifier = Modifier.weight(1f).fillMaxSize().background(thermalGradient),
                contentAlignment = Alignment.TopStart,
            ) { PreviewSideLabel("THERMAL", Modifier.padding(8.dp)) }
            Box(
                modifier = Modifier.weight(1f).fillMaxSize().background(rgbGradient),
                contentAlignment = Alignment.TopStart,
            ) { PreviewSideLabel("RGB", Modifier.padding(8.dp)) }
        }
        state.isThermalLens -> Box(
            modifier = Modifier.fillMaxSize().background(thermalGradient),
            contentAlignment = Alignment.TopStart,
        ) { PreviewSideLabel("THERMAL", Modifier.padding(8.dp)) }
        else -> Box(
            modifier = Modifier.fillMaxSize().background(rgbGradient),
            contentAlignment = Alignment.TopStart,
        ) { PreviewSideLabel("RGB", Modifier.padding(8.dp)) }
    }
}

@Composable
private fun PreviewSideLabel(text: String, modifier: Modifier) {
    // Draws the corner caption in small translucent white text; its padding comes from the
    // caller's modifier.
    Text(text = text, modifier = modifier, color = Color(0x66FFFFFF), fontSize = 11.sp)
}

/**
 * Each chip builds a new state with copy and hands it to onState. A status line below shows zoom,
 * the current EV label and the last described action.
 */
@Composable
private fun PreviewControls(
    state: VideoInteractionState,
    lastAction: String,
    onState: (VideoInteractionState) -> Unit,
) {
    Column(
        modifier = Modifier.fillMaxWidth().background(Color(0xFF1A1A1A)).padding(8.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        // FlowRow wraps the chips onto further rows when they no longer fit the width.
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            Chip("RGB", !state.isThermalLens) {
                // Switching to RGB also turns PIP off and clears any thermal spot temperature and
                // region, so a later switch back to Thermal starts without leftover readings.
                onState(state.copy(isThermalLens = false, isPip = false, thermalSpotTemperatureC = null, thermalRegion = null))
            }
            // Keeps the current PIP flag, which is always false after the RGB chip has run.
            Chip("Thermal", state.isThermalLens) { onState(state.copy(isThermalLens = true)) }
            // PIP can be toggled only while Thermal is on; otherwise Chip draws it dimmed and
            // ignores clicks.
            Chip("PIP", state.isPip, enabled = state.isThermalLens) { onState(state.copy(isPip = !state.isPip)) }
            Chip("AF", state.focusMode == AutoflyFocusMode.AF) {
                onState(state.copy(focusMode = AutoflyFocusMode.AF))
            }
            Chip("Manual", state.focusMode == AutoflyFocusMode.MANUAL) {
                onState(state.copy(focusMode = AutoflyFocusMode.MANUAL))
            }
            Chip("AFC", state.focusMode == AutoflyFocusMode.AFC) {
                onState(state.copy(focusMode = AutoflyFocusMode.AFC))
            }
            Chip("AE lock", state.isAeLocked) { onState(state.copy(isAeLocked = !state.isAeLocked)) }
            // Always drawn as selected. The label names the current unit, and a tap flips
            // isMetric.
            Chip(if (state.isMetric) "°C" else "°F", true) {
                onState(state.copy(isMetric = !state.isMetric))
            }
            Chip("Enabled", state.isInteractionEnabled) {
                onState(state.copy(isInteractionEnabled = !state.isInteractionEnabled))
            }
            Chip("Media mode", state.isInMediaMode) {
                onState(state.copy(isInMediaMode = !state.isInMediaMode))
            }
            Chip("Disconnected", state.isAircraftDisconnected) {
                onState(state.copy(isAircraftDisconnected = !state.isAircraftDisconnected))
            }
            // Only the enabled flag of overlaySettings flips; the nested copy carries its other
            // fields over.
            Chip("Guides", state.overlaySettings.enabled) {
                onState(
                    state.copy(overlaySettings = state.overlaySettings.copy(enabled = !state.overlaySettings.enabled)),
                )
            }
            Chip("Reset", false) {
                // Returns every field to its previewDefaultState value except the lens and PIP
                // flags, so the current layout stays in place.
                onState(previewDefaultState().copy(isThermalLens = state.isThermalLens, isPip = state.isPip))
            }
        }
        // getOrNull guards the EV lookup, so an index outside evLabels shows "-" instead of
        // throwing. With the defaults, index 3 shows "0.0".
        Text(
            text = "zoom ${"%.2f".format(state.currentZoom)}x   ev ${state.evLabels.getOrNull(state.currentEvIndex) ?: "-"}" +
                "   last: $lastAction",
            color = Color(0xCCFFFFFF),
            fontSize = 11.sp,
        )
    }
}

@Composable
private fun Chip(label: String, selected: Boolean, enabled: Boolean = true, onClick: () -> Unit) {
    // Disabled is checked before selected, so a disabled chip gets the dim background even when
    // selected, although its text still turns bold.
    val bg = when {
        !enabled -> Color(0x22FFFFFF)
        selected -> Color(0xFF00AF55)
        else -> Color(0xFF3D3F45)
    }
    // clip comes before background so the fill gets rounded corners. padding comes after
    // clickable, so the padded area is part of the touch target.
    Box(
        modifier = Modifier
            .clip(RoundedCornerShape(4.dp))
            .background(bg)
            .clickable(enabled = enabled, onClick = { onClick() })
            .padding(horizontal = 10.dp, vertical = 6.dp),
    ) {
        Text(
            text = label,
            color = if (enabled) Color.White else Color(0x66FFFFFF),
            fontSize = 12.sp,
            fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal,
        )
    }
}

// endregion
