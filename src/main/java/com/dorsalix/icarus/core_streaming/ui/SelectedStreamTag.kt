/*
 * Holds a chosen stream tag's name, optional id, and whether it came from input.
 */
package com.dorsalix.icarus.core_streaming.ui

data class SelectedStreamTag(
    val name: String,
    val id: String? = null,
    val fromInput: Boolean,
)
