/*
 * Holds a stream's id, token and uid as required strings.
 */
package com.dorsalix.icarus.core_models.local

data class StreamData(
    val id: String,
    val token: String,
    val uid: String
)
