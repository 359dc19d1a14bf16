/*
 * Laser work modes; UNKNOWN is the AutoflyLaserInfo default when none is given.
 */
package com.dorsalix.icarus.core_models.local

enum class AutoflyLaserWorkMode {
    OPEN_ON_DEMAND,
    ALWAYS_ON,
    UNKNOWN,
}
