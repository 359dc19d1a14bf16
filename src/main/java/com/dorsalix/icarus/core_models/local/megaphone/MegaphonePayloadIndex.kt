/*
 * Payload positions a megaphone may occupy; UNKNOWN is MegaphoneState's default.
 */
package com.dorsalix.icarus.core_models.local.megaphone

enum class MegaphonePayloadIndex {
    PORTSIDE,
    STARBOARD,
    UPSIDE,
    OSDK,
    PORT_1,
    PORT_2,
    PORT_3,
    PORT_4,
    PORT_5,
    PORT_6,
    PORT_7,
    UNKNOWN
}
