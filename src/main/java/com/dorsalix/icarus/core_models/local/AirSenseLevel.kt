/*
 * Air-sense states: disconnected, no hardware, no planes, then five warning levels.
 */
package com.dorsalix.icarus.core_models.local

enum class AirSenseLevel {
    DISCONNECTED,
    NO_HARDWARE,
    NO_PLANES,
    WARNING_0,
    WARNING_1,
    WARNING_2,
    WARNING_3,
    WARNING_4
}
