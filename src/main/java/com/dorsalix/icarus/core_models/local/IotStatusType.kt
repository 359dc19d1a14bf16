/*
 * Three connection phases used by IotState, whose default is DISCONNECTED.
 */
package com.dorsalix.icarus.core_models.local

enum class IotStatusType {
    CONNECTING,
    CONNECTED,
    DISCONNECTED
}
