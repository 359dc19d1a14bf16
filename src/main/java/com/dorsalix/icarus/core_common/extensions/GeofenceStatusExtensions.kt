/*
 * Interprets a GeofencingStatus for starting tasks and for display. toStartTaskCondition reduces
 * any status to a start condition, and geofenceStartErrorNameRes builds on it to give a message
 * only when a start is blocked. visibleNameRes, colorRes and shortName give the label, colour and
 * log text for each status variant. NotActive takes its label from the start condition's own
 * visibleNameRes, so the status label and the start error use the same text.
 */
package com.dorsalix.icarus.core_common.extensions

import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import com.dorsalix.icarus.core_common.R
import com.dorsalix.icarus.core_models.local.geo.GeofenceStartCondition
import com.dorsalix.icarus.core_models.local.geo.GeofenceViolationType
import com.dorsalix.icarus.core_models.local.geo.GeofencingEvent
import com.dorsalix.icarus.core_models.local.geo.GeofencingStatus

/**
 * Only an inactive geofence carries a reason not to start; every other status allows the start.
 */
fun GeofencingStatus.toStartTaskCondition(): GeofenceStartCondition =
    (this as? GeofencingStatus.NotActive)?.startCondition ?: GeofenceStartCondition.ALLOWED

/**
 * This is true for the NotActive and NotPresent variants only; Allowed, Warning and Violation all
 * give false.
 */
fun GeofencingStatus.notActiveOrNotPresent(): Boolean =
    this is GeofencingStatus.NotActive || this is GeofencingStatus.NotPresent

/**
 * The message for a start the geofence blocks, or null when the start is allowed.
 */
@StringRes
fun GeofencingStatus.geofenceStartErrorNameRes(): Int? =
    toStartTaskCondition().takeIf { it != GeofenceStartCondition.ALLOWED }?.visibleNameRes()

/**
 * ALLOWED has a label too, but geofenceStartErrorNameRes filters it out before asking for one.
 */
@StringRes
fun GeofenceStartCondition.visibleNameRes(): Int = when (this) {
    GeofenceStartCondition.ALLOWED -> R.string.geofence_start_allowed
    GeofenceStartCondition.HOME_POINT_OUTSIDE_GEOFENCE -> R.string.geofence_start_home_point_outside
    GeofenceStartCondition.HOME_POINT_UNKNOWN -> R.string.geofence_start_home_point_unknown
    GeofenceStartCondition.DRONE_OUTSIDE_GEOFENCE -> R.string.geofence_start_drone_outside
    GeofenceStartCondition.DRONE_LOCATION_UNKNOWN -> R.string.geofence_start_drone_location_unknown
}

/**
 * Warning and Violation each split by violation type, so the same type gives a near-border or
 * near-max-distance label as a warning, and an outside or exceeded label as a violation.
 */
@StringRes
fun GeofencingStatus.visibleNameRes(): Int = when (this) {
    GeofencingStatus.Allowed -> R.string.geofence_status_inside
    GeofencingStatus.NotPresent -> R.string.geofence_status_none
    is GeofencingStatus.NotActive -> startCondition.visibleNameRes()
    is GeofencingStatus.Warning -> when (type) {
        GeofenceViolationType.GEOFENCE_VIOLATION -> R.string.geofence_status_near_border
        GeofenceViolationType.MAX_DISTANCE_VIOLATION -> R.string.geofence_status_near_max_distance
    }
    is GeofencingStatus.Violation -> when (type) {
        GeofenceViolationType.GEOFENCE_VIOLATION -> R.string.geofence_status_outside
        GeofenceViolationType.MAX_DISTANCE_VIOLATION -> R.string.geofence_status_max_distance_exceeded
    }
}

/**
 * NotPresent and NotActive share white, so colour alone does not tell an absent geofence from an
 * inactive one; Violation uses the same red as warning level ERROR.
 */
@ColorRes
fun GeofencingStatus.colorRes(): Int = when (this) {
    GeofencingStatus.Allowed -> R.color.geofence_inside
    GeofencingStatus.NotPresent, is GeofencingStatus.NotActive -> R.color.white
    is GeofencingStatus.Warning -> R.color.geofence_warning
    is GeofencingStatus.Violation -> R.color.autofly_red
}

/**
 * The status as recorded in a flight log frame.
 */
fun GeofencingStatus.shortName(): String = when (this) {
    // Variants that carry data append an enum name. For example, a Warning of type
    // GEOFENCE_VIOLATION is recorded as "WARNING_GEOFENCE_VIOLATION", so renaming an enum constant
    // changes the recorded text.
    GeofencingStatus.Allowed -> "ALLOWED"
    GeofencingStatus.NotPresent -> "NOT_PRESENT"
    is GeofencingStatus.NotActive -> "NOT_ACTIVE_${startCondition.name}"
    is GeofencingStatus.Warning -> "WARNING_${type.name}"
    is GeofencingStatus.Violation -> "VIOLATION_${type.name}"
}

/**
 * Each geofencing event has its own label, and the when has no else.
 */
@StringRes
fun GeofencingEvent.visibleNameRes(): Int = when (this) {
    GeofencingEvent.RTHCanceledOutsideGeofence -> R.string.geofence_event_rth_canceled_outside
    GeofencingEvent.RTHFlowError -> R.string.geofence_event_rth_error
}
