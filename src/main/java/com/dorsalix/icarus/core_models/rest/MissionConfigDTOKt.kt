/*
 * Defaults for MissionConfigDTO; JvmName sets the Java class holding them.
 */
@file:JvmName("MissionConfigDTOKt")

package com.dorsalix.icarus.core_models.rest

const val DEFAULT_TAKE_OFF_SECURITY_HEIGHT = 10.0
const val DEFAULT_GLOBAL_TRANSITIONAL_SPEED = 1.0F
const val DEFAULT_GLOBAL_RTH_HEIGHT = 50.0
