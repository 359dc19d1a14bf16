/*
 * Looks up a library item by name in the local database for the cached user and their active team,
 * optionally limited to a parent id. It stores the item, or null, in the shared Ref.
 */
package com.dorsalix.icarus.core_sdk_architecture.media

import com.dorsalix.icarus.core_common.extensions.cachedUser
import com.dorsalix.icarus.core_models.local.sync.LibraryItem
import kotlin.jvm.internal.Ref

internal class GetFolderWork(
    private val result: Ref.ObjectRef<LibraryItem?>,
    private val manager: AutoflyUploadMediaManager,
    private val parentId: String?,
    private val name: String
) {
    suspend fun run() {
        val user = manager.dataStoreRepository.cachedUser()
        val userId = user?.id
        val teamId = user?.activeTeamAndCompany?.teamId

        // Without both a user id and a team id no query runs, and the result becomes null.
        val cachedFolder = if (userId != null && teamId != null) {
            if (parentId != null) {
                manager.libraryItemDb.getItem(name, userId, teamId, parentId)
            } else {
                manager.libraryItemDb.getItem(name, userId, teamId)
            }
        } else null

        result.element = cachedFolder
    }
}
