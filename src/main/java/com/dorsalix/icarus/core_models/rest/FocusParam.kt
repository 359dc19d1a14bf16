/*
 * Carries focus settings: point or infinite flags, a focus area given by x, y, width and height, a
 * payload position index and a manual focus ring value.
 */
package com.dorsalix.icarus.core_models.rest

data class FocusParam(
    val isPointFocus: Boolean? = null,
    val isInfiniteFocus: Boolean? = null,
    val focusX: Float? = null,
    val focusY: Float? = null,
    val focusAreaWidth: Float? = null,
    val focusAreaHeight: Float? = null,
    val payloadPositionIndex: Int? = null,
    val manualFocusRingValue: Int? = null
)
