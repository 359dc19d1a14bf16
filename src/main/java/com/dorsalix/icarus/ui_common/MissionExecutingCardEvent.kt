/*
 * Lists the five actions delivered through MissionExecutingCardCallback.onClick.
 */
package com.dorsalix.icarus.ui_common

enum class MissionExecutingCardEvent {
    CLOSE,
    PAUSE_RESUME_CLICK,
    STOP_CLICK,
    STOP_CONFIRMED,
    OPEN_MISSION_VIEW
}
