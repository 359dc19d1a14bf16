/*
 * Enumerates the two connection types for drone RC links, OSU and OSU_LTE.
 */
package com.dorsalix.icarus.core_models.local

enum class DroneRcConnectionType {
    OSU,
    OSU_LTE
}
