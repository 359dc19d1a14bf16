/*
 * Identifies a payload by an integer enum value; the sub-value and position index default to zero.
 */
package com.dorsalix.icarus.core_models.local.mission

data class PayloadInfo(
    val payloadEnumValue: Int,
    val payloadSubEnumValue: Int = 0,
    val payloadPositionIndex: Int = 0,
)
