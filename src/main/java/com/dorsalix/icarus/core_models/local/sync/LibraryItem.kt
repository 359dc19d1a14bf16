/*
 * Holds an item's id, parent id, location and level, plus a nullable name and optional user and
 * team ids.
 */
package com.dorsalix.icarus.core_models.local.sync

data class LibraryItem(
    val id: String,
    val parentId: String,
    val location: String,
    val name: String?,
    val level: Int,
    val userId: String? = null,
    val teamId: String? = null
)
