/*
 * Megaphone lifecycle states; only PLAYING and IN_TRANSMISSION drive MegaphoneState's computed
 * flags.
 */
package com.dorsalix.icarus.core_models.local.megaphone

enum class MegaphoneStatus {
    IDLE,
    IN_TRANSMISSION,
    PLAYING,
    IN_EXCEPTION,
    TTS_IN_CONVERSION,
    UNKNOWN
}
