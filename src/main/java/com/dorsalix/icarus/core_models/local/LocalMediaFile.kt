/*
 * Pairs a local file with its upload key, session and optional creation time.
 */
package com.dorsalix.icarus.core_models.local

import java.io.File

data class LocalMediaFile(
    val file: File,
    val uploadKey: String,
    val session: Long,
    val createdAt: Long?
)
