/*
 * Chooses whether a clip plays once or repeats; SINGLE is MegaphoneState's default.
 */
package com.dorsalix.icarus.core_models.local.megaphone

enum class MegaphonePlayMode {
    SINGLE,
    LOOP
}
