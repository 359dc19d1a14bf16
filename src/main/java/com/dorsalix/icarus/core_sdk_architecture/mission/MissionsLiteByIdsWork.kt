/*
 * Maps a list of ids to lite missions: stored missions are fetched by those ids, all templates are
 * loaded and only requested ones converted, and both are merged in id order. Example: ids [a, b,
 * c] with b stored and a, b as templates give [template a, stored b]; c is dropped.
 */
package com.dorsalix.icarus.core_sdk_architecture.mission

import com.dorsalix.icarus.core_common.extensions.asMissionLite
import com.dorsalix.icarus.core_models.local.mission.db_models.MissionLite
import kotlin.jvm.internal.Ref

internal class MissionsLiteByIdsWork(
    private val result: Ref.ObjectRef<List<MissionLite?>>,
    private val ids: List<String>,
    private val repository: AutoflyMissionsRepository,
) {
    suspend operator fun invoke() {
        // An empty id list skips both database reads.
        if (ids.isEmpty()) {
            result.element = emptyList()
            return
        }

        val missions = repository.missionsDbUseCase.getMissionsByIds(ids)
        // With duplicate ids among the stored missions, associateBy keeps the last one.
        val missionsMap = missions.associateBy { it.id }

        val templateMissions = repository.templatesDbUseCase.getTemplates()
        val templateMissionsMap = templateMissions
            .filter { ids.contains(it.id) }
            .associate { it.id to it.asMissionLite() }

        // Keeps the order of ids; stored missions win over templates.
        result.element = ids.mapNotNull { id ->
            missionsMap[id] ?: templateMissionsMap[id]
        }
    }
}
