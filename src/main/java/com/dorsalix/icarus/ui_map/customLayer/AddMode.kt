/*
 * Closed set of point-adding modes that the manager stores until its state next changes.
 */
package com.dorsalix.icarus.ui_map.customLayer

sealed class AddMode {
    object DronePosition: AddMode()
    object Manual: AddMode()
    object LRF: AddMode()
}
