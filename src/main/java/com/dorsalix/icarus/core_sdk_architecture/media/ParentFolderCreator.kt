/*
 * Creates the parent upload folder for the manager's company and returns it as a library item.
 */
package com.dorsalix.icarus.core_sdk_architecture.media

import com.dorsalix.icarus.core_models.local.sync.LibraryItem
import com.dorsalix.icarus.core_models.rest.toLibraryItem

private class ParentFolderCreator(
    private val manager: AutoflyUploadMediaManager,
    private val parentUploadName: String
) {
    suspend fun create(): LibraryItem {
        // The new item is added to the local library database before it is returned, so the
        // database entry exists before the caller gets the item.
        return manager.createFolder(
            name = parentUploadName,
            teamId = manager.companyId()
        ).toLibraryItem().also { manager.libraryItemDb.addItem(it) }
    }
}
