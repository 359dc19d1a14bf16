package com.dorsalix.icarus.feature_conductor_tracker.autopilot

/** Why a capture was refused. */
enum class ConductorGateFailure { NO_LINES, BAD_FRAME, LINES_OFF_CENTER, SPACING_TOO_NARROW, SPACING_TOO_WIDE }
