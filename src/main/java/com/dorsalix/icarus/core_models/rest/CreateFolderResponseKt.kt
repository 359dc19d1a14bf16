/*
 * Turns a folder-creation response into a local LibraryItem.
 */
package com.dorsalix.icarus.core_models.rest

import com.dorsalix.icarus.core_models.local.sync.LibraryItem

/**
 * Copies only id, parentId, location and name; userId and teamId come from the caller, not from
 * the response's ownerId or teamId, and level defaults to 0.
 */
fun CreateFolderResponse.toLibraryItem(level: Int = 0, userId: String? = null, teamId: String? = null): LibraryItem {
    return LibraryItem(
        id = this.id,
        parentId = this.parentId,
        location = this.location,
        name = this.name,
        userId = userId,
        teamId = teamId,
        level = level
    )
}
