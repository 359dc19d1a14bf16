/*
 * Fills result with the lite missions offered for a flight task type. A flight path in progress,
 * or the smart inspect type, takes the template branch and returns; otherwise the type picks the
 * stored mission types to query, and a null or unmatched type yields an empty list without a
 * query.
 */
package com.dorsalix.icarus.core_sdk_architecture.mission

import com.dorsalix.icarus.core_common.extensions.asMissionLite
import com.dorsalix.icarus.core_models.local.FlightTasksUIType
import com.dorsalix.icarus.core_models.local.mission.db_models.MissionLite
import com.dorsalix.icarus.core_models.rest.MissionTypeDTO
import kotlin.jvm.internal.Ref

internal class SelectedMissionsLiteWork(
    private val result: Ref.ObjectRef<List<MissionLite?>>,
    private val isFlightPathInProgress: Boolean,
    private val type: FlightTasksUIType?,
    private val repository: AutoflyMissionsRepository,
) {
    suspend operator fun invoke() {
        // Smart inspect: templates first, stored smart inspects when there are none.
        if (isFlightPathInProgress || type == FlightTasksUIType.SMART_INSPECT) {
            val templateMissions = repository.templatesDbUseCase.getTemplates()
            // No templates gives the stored smart inspects; two templates give two converted
            // missions and smart inspects are not read.
            result.element =
                if (templateMissions.isEmpty()) repository.missionsDbUseCase.getSmartInspects()
                else templateMissions.map { it.asMissionLite() }
            // Needed so the when below does not overwrite result; MAPPING with a flight path in
            // progress still returns templates.
            return
        }

        // SMART_INSPECT never reaches this point, so the else case here covers only null and the
        // remaining types.
        result.element = when (type) {
            FlightTasksUIType.MAPPING ->
                repository.missionsDbUseCase.getMissions(
                    types =
                        listOf(
                            MissionTypeDTO.MAPPING_2D,
                            MissionTypeDTO.MAPPING_3D,
                            MissionTypeDTO.MAPPING_STRIP,
                        ),
                )
            FlightTasksUIType.WAYPOINTS ->
                repository.missionsDbUseCase.getMissions(
                    types = listOf(MissionTypeDTO.WAYPOINT),
                )
            FlightTasksUIType.CORRIDOR ->
                repository.missionsDbUseCase.getMissions(
                    types = listOf(MissionTypeDTO.CORRIDOR),
                )
            else -> emptyList()
        }
    }
}
