/*
 * Draws the top-right control strip of the autofly camera screen as one right-aligned row of
 * square buttons, each group shown only under its own visibility flag. Camera commands go up as
 * AutoflyScreenAction.Camera values through onAction, while the thermal buttons call the callbacks
 * object and read their highlight from the flags. The panel keeps no camera state of its own: the
 * caller turns each action into a new TopRightPanelState. The only local state is the overlay
 * menu's open flag, which shows a popup below the row. The previews feed onAction into a copying
 * reducer so the controls can be tried without a device.
 */
package com.dorsalix.icarus.ui_screen_autofly.toprightpanel

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupProperties

import com.dorsalix.icarus.core_common.R
import com.dorsalix.icarus.core_models.local.AutoflyExposureMode
import com.dorsalix.icarus.core_models.local.AutoflyExposureState
import com.dorsalix.icarus.core_models.local.AutoflyFocusMode
import com.dorsalix.icarus.core_models.local.AutoflyManualFocusState
import com.dorsalix.icarus.core_models.local.AutoflyOverlaySettings
import com.dorsalix.icarus.core_models.local.AutoflyStorageLensSource
import com.dorsalix.icarus.core_models.local.AutoflySupportedOverlays
import com.dorsalix.icarus.core_models.local.AutoflyValueRange
import com.dorsalix.icarus.core_models.local.CameraStorageState
import com.dorsalix.icarus.core_models.local.StorageIconState
import com.dorsalix.icarus.core_models.local.StorageLocation
import com.dorsalix.icarus.core_models.local.screen.AutoflyScreenAction
import com.dorsalix.icarus.core_models.local.screen.OverlayMenuState
import com.dorsalix.icarus.core_models.local.screen.OverlayPreviewOption
import com.dorsalix.icarus.core_models.local.screen.StorageLensState
import com.dorsalix.icarus.core_models.local.screen.TopRightPanelState
import com.dorsalix.icarus.ui_common_compose.common.AppLabel
import com.dorsalix.icarus.ui_common_compose.theme.AppTheme
import com.dorsalix.icarus.ui_common_compose.theme.autoflyBlue
import com.dorsalix.icarus.ui_common_compose.theme.autoflyGreen
import com.dorsalix.icarus.ui_common_compose.theme.mainScreenButtonDark
import com.dorsalix.icarus.ui_common_compose.theme.white
import com.dorsalix.icarus.ui_common_compose.theme.white60
import com.dorsalix.icarus.ui_screen_autofly.overlay_menu.AutoflyOverlayMenuPanel

/**
 * Shared size: it sets the panel height, each button's width and height, and part of the popup
 * offset.
 */
val ButtonSize = 30.dp
val ButtonCorner = 6.dp
/**
 * Used as the spacing between buttons, as the panel's top and end inset, and as the extra gap
 * before the overlay popup.
 */
val PanelGap = 2.dp

@Composable
fun AutoflyTopRightPanel(
    state: TopRightPanelState,
    flags: TopRightPanelFlags,
    overlayMenu: OverlayMenuState,
    onAction: (AutoflyScreenAction.Camera) -> Unit,
    callbacks: TopRightPanelCallbacks,
    modifier: Modifier = Modifier,
) {
    AppTheme {
        // Height comes before padding in the chain, so the top padding is taken out of the
        // ButtonSize height rather than added to it.
        Column(
            modifier = modifier
                .height(ButtonSize)
                .padding(top = PanelGap, end = PanelGap),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.End,
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(PanelGap),
                verticalAlignment = Alignment.Top,
            ) {
                // Both thermal buttons appear or disappear together under one flag. Their clicks
                // go to the callbacks, not to onAction, so the reducer never sees them.
                if (flags.thermalButtonsVisible) {
                    IconBarButton(
                        iconRes = R.drawable.ic_split_screen_right,
                        onClick = callbacks.onThermalPip,
                        active = flags.thermalPipActive,
                    )
                    IconBarButton(
                        iconRes = R.drawable.ic_palette,
                        onClick = callbacks.onThermalPalette,
                        active = flags.thermalPaletteActive,
                    )
                }

                // This check does not depend on panelVisible, so the overlay menu button can show
                // while the camera controls are hidden, and the other way round.
                if (flags.overlayMenuVisible) {
                    OverlayMenuButton(state = overlayMenu, onAction = onAction)
                }

                // Everything from exposure through storage sits under this one flag. Manual focus
                // also needs its own flag, nested inside this one.
                if (flags.panelVisible) {
                    ExposureControls(exposure = state.exposure, onAction = onAction)

                    // The locked state changes four things at once: the icon becomes a closed
                    // lock, the tint turns green, the label turns full white, and the background
                    // becomes blue through active.
                    IconBarWithTextButton(
                        iconRes = if (state.isAeLocked) R.drawable.ic_lock_24px
                        else R.drawable.ic_lock_open_right_outline,
                        text = "EV LOCK",
                        onClick = { onAction(AutoflyScreenAction.Camera.ToggleAeLock) },
                        tint = if (state.isAeLocked) autoflyGreen else white,
                        textColor = if (state.isAeLocked) white else white60,
                        active = state.isAeLocked,
                    )

                    ExposureModeControl(exposure = state.exposure, onAction = onAction)
                    // The button only sends CycleFocusMode. Whoever handles the action picks the
                    // next mode, so the order is not fixed here.
                    FocusModeButton(
                        focusMode = state.focusMode,
                        onClick = { onAction(AutoflyScreenAction.Camera.CycleFocusMode) },
                    )

                    // The control is present only under its flag. isManualFocus is passed as enabled
                    // separately and controls whether it accepts input.
                    if (flags.manualFocusVisible) {
                        ManualFocusControl(
                            manualFocus = state.manualFocus,
                            onPercent = { onAction(AutoflyScreenAction.Camera.SetManualFocusPercent(it)) },
                            enabled = state.isManualFocus,
                        )
                    }

                    CviButton(
                        storageLens = state.storageLens,
                        onAction = onAction,
                    )

                    StorageConfig(storage = state.storage)
                }
            }

            // Fills whatever height the row leaves inside the fixed-height column.
            Spacer(modifier = Modifier.weight(1f))
        }
    }
}

@Composable
private fun OverlayMenuButton(
    state: OverlayMenuState,
    onAction: (AutoflyScreenAction.Camera) -> Unit,
) {
    // Remembered here, so each OverlayMenuButton keeps its own open flag across recompositions.
    // The button toggles it and dismissing the popup clears it.
    var openMenu by remember { mutableStateOf(false) }
    val density = LocalDensity.current
    // Popup offsets are in pixels, so the dp distance is converted with the current density. For
    // example, 30dp + 2dp = 32dp becomes 64 px at density 2.0, which puts the popup just below the
    // row.
    val offsetY = with(density) { (ButtonSize + PanelGap).roundToPx() }

    Box(modifier = Modifier) {
        IconBarButton(
            iconRes = R.drawable.ic_grid_4x4_24,
            onClick = { openMenu = !openMenu },
            active = openMenu,
        )

        // Because the popup is focusable, outside taps and back presses reach onDismissRequest,
        // which closes the menu.
        if (openMenu) {
            // Shown right below the button row
            Popup(
                alignment = Alignment.TopEnd,
                offset = IntOffset(0, offsetY),
                onDismissRequest = { openMenu = false },
                properties = PopupProperties(focusable = true),
            ) {
                // Menu selections use the same onAction as the other controls, so the caller
                // handles them like any other camera action.
                AutoflyOverlayMenuPanel(
                    state = state,
                    onAction = onAction,
                )
            }
        }
    }
}

@Composable
fun IconBarButton(
    iconRes: Int,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    tint: Color = white,
    active: Boolean = false,
) {
    // Order matters here. Clipping before the background rounds the fill, and clickable before
    // padding keeps the whole 30dp square tappable while the icon sits 6dp inside it. When active,
    // the fill is blue at 85% alpha.
    Box(
        modifier = modifier
            .size(ButtonSize)
            .clip(RoundedCornerShape(ButtonCorner))
            .background(if (active) autoflyBlue.copy(alpha = 0.85f) else mainScreenButtonDark)
            .clickable(onClick = onClick)
            .padding(6.dp),
        contentAlignment = Alignment.Center,
    ) {
        // When active, the tint is forced to white and the tint argument is ignored.
        Icon(
            painter = painterResource(iconRes),
            contentDescription = null,
            tint = if (active) white else tint,
        )
    }
}

@Composable
fun IconBarWithTextButton(
    iconRes: Int,
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    tint: Color = white,
    textColor: Color = white,
    active: Boolean = false,
) {
    // Unlike IconBarButton, the active fill here is fully opaque and the icon tint is not
    // overridden, so callers such as EV LOCK choose the tint for both states.
    Column(
        modifier = modifier
            .size(ButtonSize)
            .clip(RoundedCornerShape(ButtonCorner))
            .background(if (active) autoflyBlue else mainScreenButtonDark)
            .clickable(onClick = onClick)
            .padding(vertical = 5.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        AppLabel(
            text = text,
            color = textColor,
            fontSize = 7.sp,
            lineHeight = 7.sp,
            letterSpacing = 0.sp,
        )
        // The label takes its own height first, and the weight then gives the icon whatever is
        // left of the 30dp after 5dp of padding top and bottom.
        Icon(
            painter = painterResource(iconRes),
            contentDescription = null,
            modifier = Modifier.weight(1f),
            tint = tint,
        )
    }
}

@Composable
private fun FocusModeButton(
    text: String = "FOCUS",
    textColor: Color = white60,
    focusMode: AutoflyFocusMode,
    onClick: () -> Unit,
) {
    // Only MANUAL and AFC get their own labels. AF and any other mode show "AF".
    val modeLabel = when (focusMode) {
        AutoflyFocusMode.MANUAL -> "M"
        AutoflyFocusMode.AFC -> "AFC"
        else -> "AF"
    }
    // There is no active state: the background is always dark, and only the green mode label shows
    // the current setting.
    Column(
        modifier = Modifier
            .size(ButtonSize)
            .clip(RoundedCornerShape(ButtonCorner))
            .background(mainScreenButtonDark)
            .clickable(onClick = onClick)
            .padding(vertical = 5.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        AppLabel(
            text = text,
            color = textColor,
            fontSize = 7.sp,
            lineHeight = 7.sp,
            letterSpacing = 0.sp,
        )
        AppLabel(
            text = modeLabel,
            color = autoflyGreen,
            fontSize = 10.sp,
            lineHeight = 10.sp,
            fontWeight = FontWeight.Bold,
        )
    }
}

/**
 * overlayPosition in the settings and the selected flag on each option are derived from the same
 * argument, so the menu shows exactly one highlighted option whose index matches the settings.
 */
private fun previewOverlayMenu(selected: Int = 3): OverlayMenuState {
    val settings = AutoflyOverlaySettings(true, overlayPosition = selected)
    // Only the option at index selected is marked. With the default of 3, a list of fewer than
    // four overlays would have no marked option at all.
    val options = AutoflySupportedOverlays.overlays.mapIndexed { index, shapes ->
        OverlayPreviewOption(index, shapes, index == selected)
    }
    return OverlayMenuState(settings, 100, options)
}

private fun previewState(): TopRightPanelState = TopRightPanelState(
    AutoflyFocusMode.MANUAL,
    true,
    false,
    true,
    CameraStorageState(
        true,
        StorageLocation.SD_CARD,
        StorageIconState.NORMAL,
        capacityText = "12:30",
        isStatusMode = false,
        imageFormatText = "4K/60",
        colorModeText = "D-Log",
    ),
    AutoflyManualFocusState(0, 100, 40, 40),
    previewExposure(),
    StorageLensState(
        listOf(AutoflyStorageLensSource.VISION, AutoflyStorageLensSource.INFRARED_THERMAL),
        listOf(AutoflyStorageLensSource.INFRARED_THERMAL),
        AutoflyStorageLensSource.VISION,
    ),
)

/**
 * The exposure mode starts at AUTO, and the list offers all four modes for switching in the
 * preview.
 */
private fun previewExposure(): AutoflyExposureState = AutoflyExposureState(
    AutoflyExposureMode.AUTO,
    listOf(
        AutoflyExposureMode.AUTO,
        AutoflyExposureMode.SHUTTER_PRIORITY,
        AutoflyExposureMode.APERTURE_PRIORITY,
        AutoflyExposureMode.MANUAL,
    ),
    AutoflyValueRange(listOf("AUTO", "100", "200", "400", "800", "1600", "3200", "6400"), 0, 0),
    AutoflyValueRange(listOf("2.8"), 0),
    AutoflyValueRange(listOf("1/30", "1/60", "1/120", "1/240", "1/500", "1/1000", "1/2000"), 2),
    AutoflyValueRange(listOf("-3.0", "-2.0", "-1.0", "0.0", "+1.0", "+2.0", "+3.0"), 3),
)

private fun previewFlags(): TopRightPanelFlags = TopRightPanelFlags(true, true, true, false, true, true, false)

// Applies a camera action to the preview state, mimicking the real screen
private fun TopRightPanelState.reducePreview(action: AutoflyScreenAction.Camera): TopRightPanelState =
    when (action) {
        AutoflyScreenAction.Camera.ToggleAeLock -> copy(isAeLocked = !isAeLocked)
        // Mimics one cycle. With afcSupported the order is AF → AFC → MANUAL → AF; without it, AF
        // goes straight to MANUAL. Any other mode falls back to AF.
        AutoflyScreenAction.Camera.CycleFocusMode -> copy(
            focusMode = when (focusMode) {
                AutoflyFocusMode.MANUAL -> AutoflyFocusMode.AF
                AutoflyFocusMode.AFC -> AutoflyFocusMode.MANUAL
                AutoflyFocusMode.AF -> if (afcSupported) AutoflyFocusMode.AFC else AutoflyFocusMode.MANUAL
                else -> AutoflyFocusMode.AF
            }
        )
        is AutoflyScreenAction.Camera.SetManualFocusPercent -> copy(
            manualFocus = manualFocus.copy(ringValuePercent = action.percent)
        )
        is AutoflyScreenAction.Camera.SetExposureMode -> copy(
            exposure = exposure.copy(mode = action.mode)
        )
        is AutoflyScreenAction.Camera.SetIsoIndex -> copy(
            exposure = exposure.copy(iso = exposure.iso.copy(selectedIndex = action.index))
        )
        is AutoflyScreenAction.Camera.SetApertureIndex -> copy(
            exposure = exposure.copy(aperture = exposure.aperture.copy(selectedIndex = action.index))
        )
        is AutoflyScreenAction.Camera.SetShutterIndex -> copy(
            exposure = exposure.copy(shutter = exposure.shutter.copy(selectedIndex = action.index))
        )
        is AutoflyScreenAction.Camera.SetEv -> copy(
            exposure = exposure.copy(ev = exposure.ev.copy(selectedIndex = action.index))
        )
        is AutoflyScreenAction.Camera.SetStorageLens -> copy(
            storageLens = storageLens.copy(
                selected = if (action.isOn) storageLens.selected + action.source
                else storageLens.selected - action.source
            )
        )
        else -> this
    }

@Preview
@Composable
private fun TopRightPanelInteractivePreview() {
    // State and flags are remembered, so each reduced copy survives recomposition and the buttons
    // reflect every tap.
    var state by remember { mutableStateOf(previewState()) }
    var flags by remember { mutableStateOf(previewFlags()) }
    AppTheme {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black)
        ) {
            // previewOverlayMenu() is rebuilt on every recomposition with its default selection,
            // so the overlay highlight in this preview does not follow menu picks. Each callback
            // flips one flag with copy.
            AutoflyTopRightPanel(
                state = state,
                flags = flags,
                overlayMenu = previewOverlayMenu(),
                onAction = { action -> state = state.reducePreview(action) },
                callbacks = TopRightPanelCallbacks(
                    { flags = flags.copy(megaphoneActive = !flags.megaphoneActive) },
                    { flags = flags.copy(thermalPaletteActive = !flags.thermalPaletteActive) },
                    { flags = flags.copy(thermalPipActive = !flags.thermalPipActive) },
                ),
                modifier = Modifier.align(Alignment.TopEnd),
            )
        }
    }
}

@Preview
@Composable
private fun ManualFocusControlExpandedPreview() {
    // The same value is passed for both of the last two AutoflyManualFocusState arguments, so both
    // follow each change the control reports.
    var value by remember { mutableIntStateOf(40) }
    AppTheme {
        Box(modifier = Modifier.background(Color.Black)) {
            ManualFocusControl(
                Modifier.padding(start = 16.dp),
                AutoflyManualFocusState(0, 100, value, value),
                { value = it },
                true,
                true,
            )
        }
    }
}

@Preview
@Composable
private fun VerticalValuePickerPreview() {
    var range by remember {
        mutableStateOf(
            AutoflyValueRange(listOf("AUTO", "100", "200", "400", "800", "1600", "3200", "6400"), 3, 0)
        )
    }
    AppTheme {
        Box(
            modifier = Modifier
                .background(Color.Black)
                .padding(8.dp)
        ) {
            // Each pick is written back through copy(selectedIndex), so the picker shows the newly
            // chosen entry. The range starts at index 3.
            VerticalValuePicker(range, { index -> range = range.copy(selectedIndex = index) })
        }
    }
}

@Preview
@Composable
private fun ManualFocusControlDisabledPreview() {
    AppTheme {
        Box(modifier = Modifier.background(Color.Black)) {
            // Differs from the expanded preview only by a fixed value, a callback that does
            // nothing, and false as the fourth argument.
            ManualFocusControl(
                Modifier.padding(start = 16.dp),
                AutoflyManualFocusState(0, 100, 40, 40),
                {},
                false,
                true,
            )
        }
    }
}

@Preview
@Composable
private fun IconBarWithTextButtonPreview() {
    AppTheme {
        Row(
            modifier = Modifier
                .background(Color.Black)
                .padding(8.dp),
            horizontalArrangement = Arrangement.spacedBy(PanelGap),
        ) {
            // Shows the unlocked and locked looks of the EV LOCK button side by side, with the
            // same colours the panel uses.
            IconBarWithTextButton(
                iconRes = R.drawable.ic_lock_open_right_outline,
                text = "EV LOCK",
                onClick = {},
                textColor = white60,
            )
            IconBarWithTextButton(
                iconRes = R.drawable.ic_lock_24px,
                text = "EV LOCK",
                onClick = {},
                tint = autoflyGreen,
                active = true,
            )
        }
    }
}
