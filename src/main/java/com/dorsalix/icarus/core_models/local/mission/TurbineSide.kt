/*
 * Blade sides; getTitle prints the constant's name itself, e.g. PS.
 */
package com.dorsalix.icarus.core_models.local.mission

enum class TurbineSide {
    LE,
    PS,
    SS
}
