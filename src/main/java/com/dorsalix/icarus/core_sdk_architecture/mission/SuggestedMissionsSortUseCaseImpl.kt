/*
 * Orders missions and flight tasks nearest-first from a reference position: the aircraft's 3D
 * location when it passes the validity check, otherwise the user's current location. With neither
 * position available, the input comes back unchanged. Task sorting first loads atlas asset bounds
 * for the tasks' asset ids and passes them to the distance calculation. Jobs are returned as
 * given.
 */
package com.dorsalix.icarus.core_sdk_architecture.mission

import com.dorsalix.icarus.core_common.asAutoflyLocation3D
import com.dorsalix.icarus.core_common.extensions.distanceToDrone
import com.dorsalix.icarus.core_common.isLocationCorrect
import com.dorsalix.icarus.core_database.use_case.AtlasUseCase
import com.dorsalix.icarus.core_location.AutoflyUserLocationProvider
import com.dorsalix.icarus.core_models.local.mission.db_models.FlightTaskLite
import com.dorsalix.icarus.core_models.local.mission.db_models.MissionLite
import com.dorsalix.icarus.core_models.rest.Bounds
import com.dorsalix.icarus.core_models.rest.FlightJobDTO
import com.dorsalix.icarus.core_sdk_architecture.AutoflyDJIManager
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope

class SuggestedMissionsSortUseCaseImpl(
    private val djiManager: AutoflyDJIManager,
    private val locationProvider: AutoflyUserLocationProvider,
    private val atlasDBUseCase: AtlasUseCase
) : SuggestedMissionsSortUseCase {

    override suspend fun sortMissions(missions: List<MissionLite>): List<MissionLite> {
        val aircraftLocation =
            djiManager.aircraftLocation3D.takeIf { it.isLocationCorrect() }
                ?: locationProvider.currentLocation?.asAutoflyLocation3D()
                ?: return missions
        // Items whose distance comes back null map to Float.MAX_VALUE and land last; sortedBy is
        // stable, so ties keep input order.
        return missions.sortedBy { it.distanceToDrone(aircraftLocation) ?: Float.MAX_VALUE }
    }

    override suspend fun sortTasks(tasks: List<FlightTaskLite>): List<FlightTaskLite> {
        val aircraftLocation =
            djiManager.aircraftLocation3D.takeIf { it.isLocationCorrect() }
                ?: locationProvider.currentLocation?.asAutoflyLocation3D()
                ?: return tasks

        // distinct loads each shared asset only once, and tasks without an asset id contribute
        // nothing.
        val atlasIds = tasks.mapNotNull { it.assetId }.distinct()
        var result: Map<String, Bounds?>? = null
        // join waits for the child, so result is either the complete map or still null when
        // loading threw.
        supervisorScope {
            // Failures while loading atlas assets are swallowed; tasks are then sorted without asset bounds.
            launch(CoroutineExceptionHandler { _, _ -> }) {
                result = atlasIds.associateWith {
                    atlasDBUseCase.getAtlasAsset(it)?.bounds
                }
            }.join()
        }
        // With an empty map, every asset lookup yields null bounds.
        val atlasAssets = result ?: emptyMap()
        return tasks
            .sortedBy {
                it.distanceToDrone(aircraftLocation) { atlasId -> atlasAssets[atlasId] } ?: Float.MAX_VALUE
            }
    }

    override suspend fun sortJobs(jobsWithTasks: List<FlightJobDTO>): List<FlightJobDTO> {
        return jobsWithTasks
    }
}
