/*
 * Describes a created folder: id, parentId, location, ownerId, teamId and mimeType are required,
 * and all other fields are nullable with no defaults.
 */
package com.dorsalix.icarus.core_models.rest

data class CreateFolderResponse (
    val id: String,
    val parentId: String,
    val location: String,
    val ownerId: String,
    val teamId: String,
    val mimeType: String,
    val createdAt: Long?,
    val metadata: Any?,
    val type: String?,
    val tags: String?,
    val s3Path: String?,
    val name: String?,
    val deviceId: String?,
    val report: Any?
)
