/*
 * Lists the drone payload kinds, each given an integer code.
 */
package com.dorsalix.icarus.core_models.local.mission

enum class MissionPayloadEnum(value: Int) {
    H20(42),
    H20T(43),
    H20N(61),
    M30(52),
    M30T(53),
    M3E(66),
    M3T(67),
    M3M(68),
    PSDK_DEVICE(65534)
}
