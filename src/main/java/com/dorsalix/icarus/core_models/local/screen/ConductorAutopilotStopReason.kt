/*
 * Eleven stop reasons, from USER and RC_STICK to tracking, frame, optics, aircraft, timing and
 * error causes.
 */
package com.dorsalix.icarus.core_models.local.screen

enum class ConductorAutopilotStopReason {
    USER,
    RC_STICK,
    AUTHORITY_LOST,
    TRACK_LOST,
    NO_FRAMES,
    FRAME_SIZE_CHANGED,
    OPTICS_CHANGED,
    AIRCRAFT_UNAVAILABLE,
    EXTERNAL_COMMAND,
    TIME_LIMIT,
    ERROR,
}
