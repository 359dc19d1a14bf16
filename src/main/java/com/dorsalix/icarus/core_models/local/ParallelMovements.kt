/*
 * Body, rotation and gimbal directions; MovementMultiplier tracks these to decide when to
 * accelerate.
 */
package com.dorsalix.icarus.core_models.local

enum class ParallelMovements {
    MOVE_RIGHT, MOVE_LEFT, MOVE_FORWARD, MOVE_BACKWARD, MOVE_UP, MOVE_DOWN,
    ROTATE_LEFT, ROTATE_RIGHT, GIMBAL_MOVE_UP, GIMBAL_MOVE_DOWN, GIMBAL_MOVE_LEFT, GIMBAL_MOVE_RIGHT
}
