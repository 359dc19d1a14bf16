/*
 * Eight compass directions, ordered clockwise from NORTH in 45-degree steps.
 */
package com.dorsalix.icarus.core_models.local

enum class AutoflyWindDirection {
    NORTH,
    NORTHEAST,
    EAST,
    SOUTHEAST,
    SOUTH,
    SOUTHWEST,
    WEST,
    NORTHWEST
}
