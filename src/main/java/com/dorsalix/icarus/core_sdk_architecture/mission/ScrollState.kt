/*
 * Pairs a list position with its offset as one immutable value.
 */
package com.dorsalix.icarus.core_sdk_architecture.mission

data class ScrollState(
    val position: Int,
    val offset: Int,
)
