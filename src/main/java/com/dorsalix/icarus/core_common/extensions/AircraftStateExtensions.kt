/*
 * Maps aircraft-state enums to Android string and colour resource ids, or to finished text, so
 * screens can show laser, failsafe, custom button, dynamic geofence scope and warning-level values
 * without branching themselves. Most functions return a resource id and leave resolving it to a
 * caller with a Context; visibleShortText and toDisplayString resolve the strings themselves, so
 * they take one. withMetricCheck is the only function that changes data: it returns a converted
 * copy of a PreFlightCheckState, using the private inFeet helper for each limit. Every when here
 * except the one in textColorRes has no else, so a constant added to one of these enums fails to
 * compile until its mappings get a branch.
 */
package com.dorsalix.icarus.core_common.extensions

import android.content.Context
import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import com.dorsalix.icarus.core_common.R
import com.dorsalix.icarus.core_common.helpers.metricCheck
import com.dorsalix.icarus.core_common.helpers.tempMetricCheck
import com.dorsalix.icarus.core_models.local.AutoflyFailsafeAction
import com.dorsalix.icarus.core_models.local.AutoflyLaserMeasureState
import com.dorsalix.icarus.core_models.local.AutoflyLaserWorkMode
import com.dorsalix.icarus.core_models.local.AutoflyWarningLevel
import com.dorsalix.icarus.core_models.local.CustomRCButtonCommand
import com.dorsalix.icarus.core_models.local.IntStateWithLimit
import com.dorsalix.icarus.core_models.local.PreFlightCheckState
import com.dorsalix.icarus.core_models.local.dynamic_geofence.AutoflyDynamicGeofenceScope

/**
 * The long label for each laser work mode; UNKNOWN has a label of its own, so every value of the
 * enum has text to show.
 */
@StringRes
fun AutoflyLaserWorkMode.visibleNameRes(): Int = when (this) {
    AutoflyLaserWorkMode.OPEN_ON_DEMAND -> R.string.lrf_work_mode_open_on_demand
    AutoflyLaserWorkMode.ALWAYS_ON -> R.string.lrf_work_mode_always_on
    AutoflyLaserWorkMode.UNKNOWN -> R.string.lrf_work_mode_unknown
}

/**
 * The long label for each of the six measure states; visibleShortText below covers the same six,
 * so a new state needs a branch in both.
 */
@StringRes
fun AutoflyLaserMeasureState.visibleNameRes(): Int = when (this) {
    AutoflyLaserMeasureState.NORMAL -> R.string.lrf_measure_state_normal
    AutoflyLaserMeasureState.TOO_CLOSE -> R.string.lrf_measure_state_too_close
    AutoflyLaserMeasureState.TOO_FAR -> R.string.lrf_measure_state_too_far
    AutoflyLaserMeasureState.NO_SIGNAL -> R.string.lrf_measure_state_no_signal
    AutoflyLaserMeasureState.OUT_OF_RANGE -> R.string.lrf_measure_state_out_of_range
    AutoflyLaserMeasureState.UNKNOWN -> R.string.lrf_measure_state_unknown
}

/**
 * Only NORMAL gets the in-progress colour and UNKNOWN plain white; every other state, including
 * any constant added later, falls into the else and shows in the warning colour. For example,
 * TOO_FAR and NO_SIGNAL both resolve to geofence_warning.
 */
@ColorRes
fun AutoflyLaserMeasureState.textColorRes(): Int = when (this) {
    AutoflyLaserMeasureState.NORMAL -> R.color.mission_in_progress
    AutoflyLaserMeasureState.UNKNOWN -> R.color.white
    else -> R.color.geofence_warning
}

/**
 * The laser state in the few characters the telemetry value slot has room for.
 */
fun AutoflyLaserMeasureState.visibleShortText(context: Context): String = context.getString(when (this) {
    // The short strings follow visibleNameRes case by case and are resolved right away with the
    // given context.
    AutoflyLaserMeasureState.NORMAL -> R.string.lrf_short_normal
    AutoflyLaserMeasureState.TOO_CLOSE -> R.string.lrf_short_too_close
    AutoflyLaserMeasureState.TOO_FAR -> R.string.lrf_short_too_far
    AutoflyLaserMeasureState.NO_SIGNAL -> R.string.lrf_short_no_signal
    AutoflyLaserMeasureState.OUT_OF_RANGE -> R.string.lrf_short_out_of_range
    AutoflyLaserMeasureState.UNKNOWN -> R.string.lrf_short_unknown
})

/**
 * Each of the three failsafe actions has its own label, and there is no unknown case to fall back
 * on.
 */
@StringRes
fun AutoflyFailsafeAction.visibleNameRes(): Int = when (this) {
    AutoflyFailsafeAction.HOVER -> R.string.failsafe_hover
    AutoflyFailsafeAction.LANDING -> R.string.failsafe_landing
    AutoflyFailsafeAction.GO_HOME -> R.string.failsafe_go_home
}

/**
 * One label for each custom button command, NONE included, so a button with no command still has
 * text to show.
 */
@StringRes
fun CustomRCButtonCommand.visibleNameRes(): Int = when (this) {
    CustomRCButtonCommand.NONE -> R.string.rc_command_none
    CustomRCButtonCommand.CHANGE_CAMERA_MODE -> R.string.rc_command_change_camera_mode
    CustomRCButtonCommand.TAKE_PICTURE_OR_START_STOP_RECORDING -> R.string.rc_command_take_picture_or_start_stop_recording
    CustomRCButtonCommand.START_OR_STOP_STREAM -> R.string.rc_command_start_or_stop_stream
    CustomRCButtonCommand.MISSION_START_STOP -> R.string.rc_command_mission_start_stop
    CustomRCButtonCommand.MISSION_PAUSE_RESUME -> R.string.rc_command_mission_pause_resume
    CustomRCButtonCommand.SYNC_MEDIA -> R.string.rc_command_sync_media
    CustomRCButtonCommand.HOLD_ON_OFF -> R.string.rc_command_hold_on_off
    CustomRCButtonCommand.SWAP_LENS -> R.string.rc_command_swap_lens
    CustomRCButtonCommand.ZOOM_IN -> R.string.rc_command_zoom_in
    CustomRCButtonCommand.ZOOM_OUT -> R.string.rc_command_zoom_out
    CustomRCButtonCommand.GIMBAL_UP -> R.string.rc_command_gimbal_up
    CustomRCButtonCommand.GIMBAL_DOWN -> R.string.rc_command_gimbal_down
    CustomRCButtonCommand.GIMBAL_RESET -> R.string.rc_command_gimbal_reset
    CustomRCButtonCommand.GIMBAL_ANGLE_0_MINUS_90 -> R.string.rc_command_gimbal_angle_0_minus_90
    CustomRCButtonCommand.EV_UP -> R.string.rc_command_ev_up
    CustomRCButtonCommand.EV_DOWN -> R.string.rc_command_ev_down
    CustomRCButtonCommand.CONFIRM_ACTION -> R.string.rc_command_confirm_action
    CustomRCButtonCommand.FULLSCREEN -> R.string.rc_command_fullscreen
    CustomRCButtonCommand.TOGGLE_MISSION_VIEW -> R.string.rc_command_toggle_mission_view
    CustomRCButtonCommand.TOGGLE_MAP_FULLSCREEN -> R.string.rc_command_toggle_map_fullscreen
    CustomRCButtonCommand.TOGGLE_AUX_BOTTOM_LIGHT -> R.string.rc_command_toggle_aux_bottom_light
    CustomRCButtonCommand.TOGGLE_AUX_TOP_LIGHT -> R.string.rc_command_toggle_aux_top_light
    CustomRCButtonCommand.TOGGLE_FPV_OVERLAY -> R.string.rc_command_toggle_fpv_overlay
    CustomRCButtonCommand.UPDATE_HOME_WITH_RC_LOCATION -> R.string.rc_command_update_home_with_rc_location
    CustomRCButtonCommand.PIN_SET_TO_CURRENT_LOCATION -> R.string.rc_command_pin_set_to_current_location
    CustomRCButtonCommand.PIN_SET_TO_LRF -> R.string.rc_command_pin_set_to_lrf
    CustomRCButtonCommand.POI_START_STOP -> R.string.rc_command_poi_start_stop
    CustomRCButtonCommand.POI_LOCK_PITCH -> R.string.rc_command_poi_lock_pitch
    CustomRCButtonCommand.POI_LOCK_SPEED -> R.string.rc_command_poi_lock_speed
}

/**
 * The operations a dynamic geofence restricts, e.g. "IoT, Mission".
 */
fun List<AutoflyDynamicGeofenceScope>.toDisplayString(context: Context): String =
    joinToString(", ") {
        // Each scope is resolved to its localized string before joining, so the separator is
        // always ", " in every language. An empty list gives an empty string, and ALL is listed as
        // an ordinary entry rather than replacing the others.
        context.getString(
            when (it) {
                AutoflyDynamicGeofenceScope.IOT -> R.string.dynamic_geofence_scope_iot
                AutoflyDynamicGeofenceScope.MISSION -> R.string.dynamic_geofence_scope_mission
                AutoflyDynamicGeofenceScope.MANUAL -> R.string.dynamic_geofence_scope_manual
                AutoflyDynamicGeofenceScope.ALL -> R.string.dynamic_geofence_scope_all
            }
        )
    }

/**
 * The limits in the unit system the state asks for: heights and distances in feet and
 * temperatures in °F when it is not metric.
 */
fun PreFlightCheckState.withMetricCheck(): PreFlightCheckState {
    // A metric state comes back as the same instance, untouched; only non-metric states are
    // copied.
    if (isMetricSystem) return this
    // copy keeps every other field as it was and rewrites only the return-to-home and maximum
    // altitude limits, the flight distance limit and the battery temperatures. The distance limit
    // sits inside maxFlightDistanceState, so only its inner stateWithLimit is converted and the
    // wrapper's other fields are kept.
    return copy(
        rthAltitudeState = rthAltitudeState.inFeet(),
        maxAltitudeState = maxAltitudeState.inFeet(),
        maxFlightDistanceState = maxFlightDistanceState.copy(stateWithLimit = maxFlightDistanceState.stateWithLimit.inFeet()),
        batteriesTemperature = batteriesTemperature.map { it.tempMetricCheck(false) },
    )
}

/**
 * The value and both bounds are converted in the same way, and each null stays null, so a missing
 * bound stays missing instead of becoming a number.
 */
private fun IntStateWithLimit.inFeet() = IntStateWithLimit(
    value = value?.metricCheck(false),
    minValue = minValue?.metricCheck(false),
    maxValue = maxValue?.metricCheck(false),
)

/**
 * A three-step scale: GOOD shares the mission-in-progress colour, WARNING the geofence warning
 * colour, and ERROR the red that a geofence Violation also uses.
 */
@ColorRes
fun AutoflyWarningLevel.colorRes(): Int = when (this) {
    AutoflyWarningLevel.GOOD -> R.color.mission_in_progress
    AutoflyWarningLevel.WARNING -> R.color.geofence_warning
    AutoflyWarningLevel.ERROR -> R.color.autofly_red
}
