/*
 * Enumerates drone models, each constructed with its own integer code.
 */
package com.dorsalix.icarus.core_models.local.mission

enum class MissionDroneEnum(value: Int) {
    M350(89),
    M300(60),
    M30_SERIES(67),
    M3_SERIES(77),
}
