/*
 * Failsafe behaviours: hover, land or go home.
 */
package com.dorsalix.icarus.core_models.local

enum class AutoflyFailsafeAction {
    HOVER,
    LANDING,
    GO_HOME
}
