package com.dorsalix.icarus.ui_screen_autofly.left_panel

import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dorsalix.icarus.core_common.R
import com.dorsalix.icarus.ui_common_compose.theme.mainPageButtonColor

private val PanelPadding = 6.dp
private val ButtonSpacing = 4.dp
private val DefaultButtonSize = 36.dp
/**
 * Points at the theme's main-page button color, so panel buttons follow that theme value.
 */
private val DefaultButtonBackground = mainPageButtonColor
private val GroupSpacing = 4.dp
private val GroupTitleSpacing = 2.dp
/**
 * Given in sp, so this title scales with the user's font-size setting.
 */
private val GroupTitleFontSize = 8.sp
/**
 * Changing this also moves LeftPanelBadgeOverhang, which is half of it: 28.dp gives a 14.dp
 * overhang past the panel's trailing edge.
 */
private val HideBadgeSize = 28.dp
/**
 * Leaves 16.dp of the 28.dp badge width around the icon.
 */
private val HideBadgeIconSize = 12.dp

/**
 * The horizontal overhang of the hide badge past the panel's trailing edge: half the badge size.
 */
val LeftPanelBadgeOverhang = HideBadgeSize / 2f

/** Hold height factor: 90 %. */
private const val HoldHeightFactor = 0.9f

/** Number of button columns in the panel. */
private const val PanelColumns = 2

/** How long a quick-info toast is shown. */
private const val QuickInfoToastDurationMillis = 2500L

/**
 * ToastPopupMaxWidth is kept 32.dp narrower than this (208.dp against 240.dp), so widening one may
 * call for widening the other.
 */
private val ExplainerPopupMaxWidth = 240.dp

/** Narrower than the explainer popup. */
private val ToastPopupMaxWidth = 208.dp

/**
 * The quick-info buttons, in render order.
 */
private val QuickInfoButtons = listOf(
    QuickInfoButtonSpec(
        buttonId = "AI",
        iconResId = R.drawable.ic_info,
        titleResId = R.string.explainer_ai_title,
        bodyResId = R.string.explainer_ai_description,
        toastResId = R.string.explainer_ai_toast,
    ),
    QuickInfoButtonSpec(
        buttonId = "STREET_VIEW",
        iconResId = R.drawable.ic_streetview,
        titleResId = R.string.explainer_street_view_title,
        bodyResId = R.string.explainer_street_view_description,
        toastResId = R.string.explainer_street_view_toast,
    ),
    QuickInfoButtonSpec(
        buttonId = "DRAW_RECT",
        iconResId = R.drawable.ic_draw_rect_spotlight_v2,
        titleResId = R.string.explainer_draw_rect_title,
        bodyResId = R.string.explainer_draw_rect_description,
        toastResId = R.string.explainer_draw_rect_toast,
    ),
    QuickInfoButtonSpec(
        buttonId = "PIN_AIRCRAFT",
        iconResId = R.drawable.ic_pin_drone_position,
        titleResId = R.string.explainer_pin_aircraft_title,
        bodyResId = R.string.explainer_pin_aircraft_description,
        toastResId = R.string.explainer_pin_aircraft_toast,
    ),
    QuickInfoButtonSpec(
        buttonId = "PIN_LRF",
        iconResId = R.drawable.ic_pin_laser_rangefinder,
        titleResId = R.string.explainer_pin_lrf_title,
        bodyResId = R.string.explainer_pin_lrf_description,
        toastResId = R.string.explainer_pin_lrf_toast,
    ),
)

/**
 * Button id to the toast string shown instead of the button's real action while that action is
 * unavailable.
 */
private val DisabledTapToasts = mapOf(
    "CONDUCTOR_TRACKER" to R.string.conductor_not_flying,
)
