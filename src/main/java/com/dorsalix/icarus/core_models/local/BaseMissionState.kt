/*
 * Lists mission lifecycle states in upload, execution and misc groups, with predicates that group
 * them for callers.
 */
package com.dorsalix.icarus.core_models.local

enum class BaseMissionState {
    DISCONNECTED,
    RECOVERING,
    NOT_SUPPORTED,
    /* Upload */
    READY_TO_UPLOAD,
    UPLOADING,
    /* Execute */
    READY_TO_EXECUTE,
    EXECUTE_PREPARING,
    GOING_TO_FIRST_POINT,
    EXECUTING,
    RETURNING_TO_START_POINT,
    INTERRUPTED,
    FINISHED,
    /* Misc */
    UNKNOWN,
    IDLE
}

fun BaseMissionState.isUploading(): Boolean {
    return this == BaseMissionState.UPLOADING
}

/**
 * True for the six in-progress states, including INTERRUPTED and RECOVERING; READY_TO_EXECUTE,
 * FINISHED and IDLE give false.
 */
fun BaseMissionState.isStarted(): Boolean {
    return this == BaseMissionState.EXECUTING
                || this == BaseMissionState.INTERRUPTED
                || this == BaseMissionState.RECOVERING
                || this == BaseMissionState.GOING_TO_FIRST_POINT
                || this == BaseMissionState.EXECUTE_PREPARING
                || this == BaseMissionState.RETURNING_TO_START_POINT
}

/**
 * Covers three of the six isStarted states; INTERRUPTED, RECOVERING and EXECUTE_PREPARING give
 * false.
 */
fun BaseMissionState.isViewCanBeMinimised(): Boolean {
    return this == BaseMissionState.GOING_TO_FIRST_POINT
            || this == BaseMissionState.EXECUTING
            || this == BaseMissionState.RETURNING_TO_START_POINT
}
