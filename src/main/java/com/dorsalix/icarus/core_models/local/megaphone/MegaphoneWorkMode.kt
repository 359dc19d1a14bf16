/*
 * Megaphone operating modes; no computed flag in MegaphoneState checks TTS.
 */
package com.dorsalix.icarus.core_models.local.megaphone

enum class MegaphoneWorkMode {
    REAL_TIME,
    VOICE,
    TTS
}
