/*
 * Gimbal positions and ports as 24 constants; each INDEX_n sits at ordinal n, and UNKNOWN is at
 * ordinal 23.
 */
package com.dorsalix.icarus.core_models.local

enum class AutoflyGimbalIndex {
    LEFT_OR_MAIN, RIGHT, UP, INDEX_3, UP_TYPE_C, UP_TYPE_C_EXT_ONE, INDEX_6,
    FPV, INDEX_8, INDEX_9, INDEX_10, INDEX_11, INDEX_12,
    AGGREGATION, VISION_ASSIST, PORT_1, PORT_2, PORT_3, PORT_4,
    PORT_5, PORT_6, PORT_7, PORT_8, UNKNOWN
}
