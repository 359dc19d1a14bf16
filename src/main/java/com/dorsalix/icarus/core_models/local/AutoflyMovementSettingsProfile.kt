/*
 * Six movement profiles, including two custom slots and an UNKNOWN entry.
 */
package com.dorsalix.icarus.core_models.local

enum class AutoflyMovementSettingsProfile {
    CUSTOM_1, CUSTOM_2, FAST, MEDIUM, SLOW, UNKNOWN
}
