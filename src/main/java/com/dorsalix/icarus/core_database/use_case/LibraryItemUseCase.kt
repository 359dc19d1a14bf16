/*
 * Reads, adds and deletes library items through LibraryItemDao, turning entities into LibraryItem
 * models on the way out and back into entities on the way in.
 */
package com.dorsalix.icarus.core_database.use_case

import com.dorsalix.icarus.core_database.LibraryItemDao
import com.dorsalix.icarus.core_database.models.toEntity
import com.dorsalix.icarus.core_database.models.toModel
import com.dorsalix.icarus.core_models.local.sync.LibraryItem

class LibraryItemUseCase(private val dao: LibraryItemDao) {
    suspend fun getItem(id: String): LibraryItem? = dao.getItem(id)?.toModel()
    /**
     * A call with only name, userId and teamId resolves to the three-argument overload below,
     * since Kotlin prefers the candidate needing no defaults.
     */
    suspend fun getItem(name: String, userId: String, teamId: String, parentId: String? = null): LibraryItem? =
        dao.getItem(name, userId, teamId, parentId)?.toModel()

    suspend fun getItem(name: String, userId: String, teamId: String): LibraryItem? =
        dao.getItem(name, userId, teamId)?.toModel()

    suspend fun getItem(name: String, parentId: String?): LibraryItem? = dao.getItem(name, parentId)?.toModel()
    suspend fun addItem(itemEntity: LibraryItem) {
        dao.addItem(itemEntity.toEntity())
    }

    suspend fun deleteItem(id: String) {
        dao.deleteItem(id)
    }

    /**
     * Only the item's id reaches the DAO.
     */
    suspend fun deleteItem(itemEntity: LibraryItem) {
        dao.deleteItem(itemEntity.id)
    }
}
