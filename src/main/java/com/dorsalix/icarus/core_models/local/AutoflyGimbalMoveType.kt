/*
 * Two-way choice for how a gimbal move's angle is read: absolute or relative.
 */
package com.dorsalix.icarus.core_models.local

enum class AutoflyGimbalMoveType { ABSOLUTE_ANGLE, RELATIVE_ANGLE }
