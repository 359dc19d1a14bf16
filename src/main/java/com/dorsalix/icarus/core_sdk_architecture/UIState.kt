package com.dorsalix.icarus.core_sdk_architecture

/**
 * Defines the different UI states
 */
enum class UIState {
    /** Normal state */
    NORMAL,
    /** Map is in fullscreen mode */
    MAP_FULLSCREEN,
    /** Mission flow */
    MISSIONS
}
