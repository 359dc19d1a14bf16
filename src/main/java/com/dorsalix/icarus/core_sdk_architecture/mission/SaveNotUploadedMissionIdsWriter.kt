package com.dorsalix.icarus.core_sdk_architecture.mission

/**
 * Persists the not-uploaded mission ids to DataStore as a JSON array.
 */
internal suspend fun `AutoflyMissionImportManager`.saveNotUploadedMissionIdsWriter(missionIds: List<String>): Unit {
  // Overwrites any ids stored under this key; an empty list is stored as "[]".
  val json: String = gson.toJson(missionIds)
  dataStoreRepository.setString("not_uploaded_imported_mission_ids", json)
}
