/*
 * Enumerates three audio states: disabled, enabled but idle, and active.
 */
package com.dorsalix.icarus.core_models.local

enum class AudioStatus {
    DISABLED,
    ENABLE_IDLE,
    ACTIVE,
}
