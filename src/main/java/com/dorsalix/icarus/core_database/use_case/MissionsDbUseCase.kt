/*
 * Wraps MissionsDao for mission storage. Full reads convert entities with asExternalModel, lite
 * reads return MissionLite rows as they are, and saveMissions converts with asEntity. getMissions
 * combines the type query with a separate smart-inspect query. The delete methods choose a DAO
 * query based on their arguments.
 */
package com.dorsalix.icarus.core_database.use_case

import com.dorsalix.icarus.core_database.MissionsDao
import com.dorsalix.icarus.core_database.models.asEntity
import com.dorsalix.icarus.core_database.models.asExternalModel
import com.dorsalix.icarus.core_models.local.mission.db_models.MissionLite
import com.dorsalix.icarus.core_models.rest.Mission
import com.dorsalix.icarus.core_models.rest.MissionHeightMode
import com.dorsalix.icarus.core_models.rest.MissionTypeDTO

class MissionsDbUseCase(
    private val dao: MissionsDao
) {

    suspend fun getMissionsCount(): Int = dao.getMissionsCount()

    suspend fun getMissionsByHeightMode(heightMode: MissionHeightMode, limit: Int, offset: Int): List<Mission> {
        return dao.getMissionsByHeightMode(heightMode.value, limit, offset).map {  it.asExternalModel()}
    }

    suspend fun getMission(id: String): Mission? {
        return dao.getMission(id)?.asExternalModel()
    }

    suspend fun getMissionLite(id: String): MissionLite? {
        return dao.getMissionByIdLite(id)
    }

    suspend fun getMissions(types: List<MissionTypeDTO>): List<MissionLite> {
        // Smart inspects always come from getSmartInspects. For example, [SMART_INSPECT] alone
        // skips the type query, while [SMART_INSPECT, X] returns the type results followed by the
        // smart inspects.
        val isSmartInspectNeeded = types.contains(MissionTypeDTO.SMART_INSPECT)

        if (types.size == 1 && isSmartInspectNeeded)
            return getSmartInspects()

        val missions = dao.getMissionsByTypeLite(types)

        return if (isSmartInspectNeeded)
            missions + getSmartInspects()
        else
            missions

    }

    suspend fun getMissionsByIds(ids: List<String>): List<MissionLite> {
        // An empty id list returns without calling the DAO.
        if (ids.isEmpty()) return emptyList()
        return dao.getMissionsByIdsLite(ids)
    }

    suspend fun getSmartInspects(): List<MissionLite> {
        return dao.getSmartInspectsLite()
    }

    suspend fun getLatestNonSIMissionId(): String? {
        return dao.getLatestNonSIMissionId()
    }

    suspend fun getOldestMissionUpdatedTimeByType(types: List<MissionTypeDTO>): Long? {
        // The DAO value is converted to Long, and a null result stays null.
        return dao.getOldestMissionUpdatedTimeByType(types)?.toLong()
    }

    suspend fun saveMissions(missions: List<Mission>) {
        dao.saveMissions(missions.map { it.asEntity() })
    }

    suspend fun deleteMissions() {
        dao.deleteMissions()
    }

    suspend fun deleteWaypointMissionsInRange(
        startTime: Double,
        endTime: Double,
        excludeIds: List<String>
    ): Int {
        // With no excluded ids, nothing is deleted and 0 is returned; otherwise the count comes
        // from the DAO.
        return if (excludeIds.isNotEmpty())
            dao.deleteWaypointMissionsInRange(startTime, endTime, excludeIds)
        else 0
    }

    /**
     * By default imported waypoint missions are kept; passing true deletes them as well.
     */
    suspend fun deleteWaypointMissions(deleteImported: Boolean = false) {
        if (deleteImported) {
            dao.deleteWaypointMissions()
        } else {
            dao.deleteWaypointMissionsExceptImported()
        }
    }

    suspend fun deleteSIMissions() {
        dao.deleteSIMissions()
    }

    suspend fun deleteMission(id: String) {
        dao.deleteMission(id)
    }
}
