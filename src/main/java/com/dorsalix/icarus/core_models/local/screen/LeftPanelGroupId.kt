package com.dorsalix.icarus.core_models.local.screen

/**
 * Represents group of buttons
 */
enum class LeftPanelGroupId {
    AI_AR,
    PINS,
    INTELLIGENT_FLIGHT,
    /**
     * This is a separate type from the MEGAPHONE button id, so the two never compare equal.
     */
    MEGAPHONE,
    OTHERS,
}
