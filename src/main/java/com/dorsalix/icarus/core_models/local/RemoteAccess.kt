/*
 * Enumerates four remote access levels, declared from NO_BROADCAST through FULL_CONTROL.
 */
package com.dorsalix.icarus.core_models.local

enum class RemoteAccess {
    NO_BROADCAST,
    BROADCAST_ONLY,
    CAMERA_CONTROL,
    FULL_CONTROL
}
