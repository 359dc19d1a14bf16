/*
 * Holds one library item as a database record, with a parent id and nesting level.
 */
package com.dorsalix.icarus.core_database.models

/**
 * userId and teamId default to null, so either owner may be left unset.
 */
data class LibraryItemEntity(
    val id: String,
    val parentId: String,
    val location: String,
    val name: String?,
    val level: Int,
    val userId: String? = null,
    val teamId: String? = null,
)
