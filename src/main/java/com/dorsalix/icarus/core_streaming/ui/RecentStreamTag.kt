/*
 * Pairs a stream tag with a date, both kept as plain strings.
 */
package com.dorsalix.icarus.core_streaming.ui

data class RecentStreamTag(
    val tag: String,
    val date: String,
)
