/*
 * Holds a new folder's name and team id, plus an optional parent and location.
 */
package com.dorsalix.icarus.core_models.rest

data class CreateFolderBody(
    val name: String,
    val teamId: String,
    val parentId: String? = null,
    val location: String? = null,
)
