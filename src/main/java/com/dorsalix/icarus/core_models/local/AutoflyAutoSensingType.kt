/*
 * Enumerates five auto-sensing target categories, including UNKNOWN and CUSTOM.
 */
package com.dorsalix.icarus.core_models.local

/**
 * Auto-sensing target type.
 */
public enum class AutoflyAutoSensingType {
    UNKNOWN,
    PERSON,
    CAR,
    BOAT,
    CUSTOM,
}
