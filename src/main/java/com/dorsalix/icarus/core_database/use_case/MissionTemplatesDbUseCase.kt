/*
 * Gives callers SmartInspectTemplate models over a templates DAO, mapping entities with
 * asExternalModel on reads and asEntity on writes.
 */
package com.dorsalix.icarus.core_database.use_case

import com.dorsalix.icarus.core_database.MissionTemplatesDao
import com.dorsalix.icarus.core_database.models.asEntity
import com.dorsalix.icarus.core_database.models.asExternalModel
import com.dorsalix.icarus.core_models.local.mission.SmartInspectTemplate

class MissionTemplatesDbUseCase(
    private val dao : MissionTemplatesDao
){
    suspend fun getTemplates(): List<SmartInspectTemplate> {
        return dao.getTemplates().map { it.asExternalModel() }
    }

    suspend fun getTemplate(id: String): SmartInspectTemplate? {
        return dao.getTemplate(id)?.asExternalModel()
    }

    suspend fun getTemplatesCount() : Int? {
        return dao.getTemplatesCount()
    }

    suspend fun replaceTemplates(templates: List<com.dorsalix.icarus.core_models.local.mission.SmartInspectTemplate>) {
        // Deleting first and then saving the mapped list leaves the stored templates equal to the
        // given list, so an empty list leaves none stored. The two calls run separately, so if the
        // save throws, the delete has already taken effect.
        dao.deleteTemplates()
        dao.saveTemplates(templates.map { it.asEntity() })
    }

    suspend fun deleteTemplates(){
        dao.deleteTemplates()
    }

}
