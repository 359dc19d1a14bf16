/*
 * Camera update record; timestamp defaults to creation time in milliseconds, priority to zero.
 */
package com.dorsalix.icarus.ui_map.map

internal data class CameraUpdateRequest(
    val source: UpdateSource,
    val timestamp: Long = System.currentTimeMillis(),
    val forceUpdate: Boolean = false,
    val priority: Int = 0
)
