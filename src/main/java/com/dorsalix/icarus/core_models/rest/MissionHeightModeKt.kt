/*
 * Strings used for both MissionHeightMode values and their Gson JSON names, so editing one changes
 * the JSON text.
 */
@file:JvmName("MissionHeightModeKt")

package com.dorsalix.icarus.core_models.rest

const val VALUE_RELATIVE_START_POINT = "relativeToStartPoint"
const val VALUE_ABOVE_GROUND_LEVEL = "aboveGroundLevel"
const val VALUE_EGM96 = "EGM96"
const val VALUE_WGS84 = "WGS84"
const val VALUE_REAL_TIME_FOLLOW_SURFACE = "realTimeFollowSurface"
