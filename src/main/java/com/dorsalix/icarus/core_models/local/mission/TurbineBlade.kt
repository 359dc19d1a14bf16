/*
 * The three turbine blades; visibleName is the letter that getTitle prints.
 */
package com.dorsalix.icarus.core_models.local.mission

enum class TurbineBlade(val visibleName: String) {
    BLADE_A("A"),
    BLADE_B("B"),
    BLADE_C("C"),
}
