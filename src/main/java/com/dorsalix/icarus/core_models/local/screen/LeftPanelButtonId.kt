/*
 * Keys naming each left panel button; LeftPanelButtonModel points at one through its id field.
 */
package com.dorsalix.icarus.core_models.local.screen

enum class LeftPanelButtonId {

    AI,

    STREET_VIEW,

    CONDUCTOR_TRACKER,

    PIN_AIRCRAFT,

    PIN_LRF,

    DRAW_RECT,

    POI,

    SPOTLIGHT,

    FLY_TO,

    MEGAPHONE,

    FULLSCREEN,

    CUSTOM_COMMENT,

    RESUME_TASK,
}
