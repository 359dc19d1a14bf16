/*
 * Reads a JSON string from the data store under a fixed key and parses it with Gson into a list
 * written to result.
 */
package com.dorsalix.icarus.core_sdk_architecture.mission

import kotlin.jvm.internal.Ref

internal class NotUploadedMissionIdsLoader(
    private val result: Ref.ObjectRef<List<String>>,
    private val manager: AutoflyMissionImportManager
) {
    /**
     * For example, a stored ["a","b"] becomes a two-element list; if the read or the parse throws,
     * result keeps its prior value.
     */
    suspend fun load() {
        val json = manager.dataStoreRepository.getString(
            "not_uploaded_imported_mission_ids",
        )
        // A missing value is read as an empty JSON array
        result.element = manager.gson.fromJson(
            json ?: emptyList<String>().toString(),
            NotUploadedMissionIdsType().type,
        )
    }
}
