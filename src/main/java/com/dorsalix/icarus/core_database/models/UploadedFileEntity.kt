/*
 * Records one uploaded file; the id stays null until it is assigned.
 */
package com.dorsalix.icarus.core_database.models

data class UploadedFileEntity(
    val filename: String,
    val session: Long,
    val uploadedAt: Long,
    val createdAt: Long?,
    val userId: String?,
    val id: Long? = null,
)
