/*
 * Wraps one integer index, and data class equality compares instances by that index alone.
 */
package com.dorsalix.icarus.ui_map.models

data class PointAnnotationData(
    val index: Int
)
