/*
 * Pairs a focus type string with a payload position index, both optional.
 */
package com.dorsalix.icarus.core_models.rest

data class FocusTypeParam(
    val focusType: String? = null,
    val payloadPositionIndex: Int? = null,
)
