/*
 * Kinds a waypoint annotation can be marked as, kept in WaypointAnnotationModel's type field.
 */
package com.dorsalix.icarus.ui_map.models

enum class WaypointType {

    /** Standard waypoint (default) */
    NORMAL,

    PASSED,

    TARGET,

    SUGGESTED_START,

    START_COORDINATE

}
