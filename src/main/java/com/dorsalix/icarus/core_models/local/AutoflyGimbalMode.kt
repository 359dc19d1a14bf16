/*
 * Gimbal mode choices as four constants, with UNKNOWN last at ordinal 3.
 */
package com.dorsalix.icarus.core_models.local

enum class AutoflyGimbalMode { FREE, FPV, YAW_FOLLOW, UNKNOWN }
