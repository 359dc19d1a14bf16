package com.dorsalix.icarus.core_models.local

/**
 * Enumerate representing direction
 * @property RIGHT - drone flying to the right from pilot view
 * @property LEFT - drone flying to the left from pilot view
 * @property UP - drone flying up from pilot view
 * @property DOWN - drone flying down from pilot view
 * @property NONE - drone is not flying or rotation is not defined
 * **/
enum class FiveDDirection {
    RIGHT,
    LEFT,
    UP,
    DOWN,
    /**
     * NONE covers both a drone that is not flying and an undefined rotation.
     */
    NONE
}
