/*
 * Enumerates four auxiliary light modes: off, on, beacon and automatic.
 */
package com.dorsalix.icarus.core_models.local

/**
 * Auxiliary light mode.
 */
public enum class AutoflyAuxiliaryLightMode {
    OFF,
    ON,
    BEACON,
    AUTO,
}
