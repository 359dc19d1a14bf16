/*
 * Declares four phases, TAP, MOVE, ZOOM and CONSUMED, which are visible only within this file.
 */
package com.dorsalix.icarus.ui_screen_autofly.videointeractor

private enum class FirstPhase { TAP, MOVE, ZOOM, CONSUMED }
