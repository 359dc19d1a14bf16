/*
 * Enumerates nineteen named thermal palettes, followed by UNKNOWN as the last entry; ordinals
 * follow declaration order.
 */
package com.dorsalix.icarus.core_models.local

enum class AutoflyThermalPalette {
    WHITE_HOT,
    BLACK_HOT,
    RED_HOT,
    GREEN_HOT,
    FUSION,
    RAINBOW,
    IRONBOW1,
    IRONBOW2,
    ICE_FIRE,
    SEPIA,
    GLOWBOW,
    COLOR1,
    COLOR2,
    RAIN,
    HOT_SPOT,
    RAINBOW2,
    GRAY,
    METAL,
    COLD_SPOT,
    UNKNOWN,
}
