/*
 * Inserts a folder-creation action and default gimbal actions into a mission's waypoints and
 * returns a copied mission. addDefaultActions picks the path. New-format missions go to
 * withFolderActionOnFirstWayline, which edits only the first point of the first non-empty wayline
 * folder, either in its flat action list or in its action groups. Older missions have their whole
 * route copied and walked point by point. The MissionPoint extensions addAction and
 * updateFolderName rebuild a point's action list from a copy and assign it back, so their edits
 * replace the list rather than change it in place.
 */
package com.dorsalix.icarus.feature_dji_sdk_v5.manager

import com.dorsalix.icarus.core_common.BaseManager
import com.dorsalix.icarus.core_models.rest.Action
import com.dorsalix.icarus.core_models.rest.ActionTriggerDTO
import com.dorsalix.icarus.core_models.rest.ActionTriggerTypeDTO
import com.dorsalix.icarus.core_models.rest.Mission
import com.dorsalix.icarus.core_models.rest.MissionActionGroupDTO
import com.dorsalix.icarus.core_models.rest.MissionActionWithParam
import com.dorsalix.icarus.core_models.rest.MissionPoint
import com.dorsalix.icarus.core_models.rest.copyActions
import com.dorsalix.icarus.core_models.rest.copyFolders
import com.dorsalix.icarus.core_models.rest.copyMission
import com.dorsalix.icarus.core_models.rest.copyRoute
import com.dorsalix.icarus.feature_dji_sdk_v5.extensions.validateAction

/**
 * Manages appending default actions to missions
 */
class ActionsManagerV5(private val djiManager: DJIManager) : BaseManager() {

    /**
     * Adds default actions to a mission
     */
    fun addDefaultActions(mission: Mission, folderName: String?): Mission {
        // Both branches use an explicit folderName when one is given and fall back to the
        // mission's own folder name otherwise.
        if (mission.isNewMissionFormat()) {
            return withFolderActionOnFirstWayline(
                mission,
                folderName ?: mission.missionFolderName
            )
        }

        val cameraType = djiManager.cameraType?.name
        // A missing route returns the input mission untouched.
        val copiedRoute = mission.missionRoute?.copyRoute()?.toMutableList() ?: return mission
        if (copiedRoute.isEmpty()) return mission
        // Routes with fewer than two points come back unchanged, with no folder or gimbal actions
        // added.
        if (copiedRoute.size < 2) return mission

        var consecutiveImageAction =
            false

        // Only the first waypoint carries the folder action. An existing CREATE_FOLDER is renamed;
        // otherwise a new one is inserted at the head of the list.
        copiedRoute.first().actions?.filterNotNull()?.map { it.action }
            .let { actions ->
                if (actions?.contains(Action.CREATE_FOLDER) == true) {
                    copiedRoute.first()
                        .updateFolderName(folderName ?: mission.missionFolderName)
                } else {
                    copiedRoute.first().addAction(
                        MissionActionWithParam(
                            Action.CREATE_FOLDER,
                            folderName ?: mission.missionFolderName
                        ),
                        index = 0
                    )
                }
            }

        // Each point without a GIMBAL_PITCH gets one built from its own pitch.
        copiedRoute.forEachIndexed { index, missionPoint ->
            if (missionPoint.actions?.filterNotNull()
                    ?.any { it.action == Action.GIMBAL_PITCH } != true
            ) {
                // On the first point the pitch action goes to position 1, after the folder action
                // when that was just inserted at 0. Example: a first point holding only
                // CREATE_FOLDER ends with CREATE_FOLDER, GIMBAL_PITCH. Other points get it first,
                // or appended when they have no actions.
                if (index == 0)
                    missionPoint.addAction(
                        MissionActionWithParam(Action.GIMBAL_PITCH, missionPoint.pitch), 1
                    )
                else
                    missionPoint.addAction(
                        MissionActionWithParam(Action.GIMBAL_PITCH, missionPoint.pitch),
                        if (missionPoint.actions?.filterNotNull()?.isNotEmpty() == true) {
                            0
                        } else null
                    )
            }

            // This is read after the gimbal insert, so the checks below see the updated list.
            val actions = missionPoint.actions?.filterNotNull()?.map { it.action }

            // Tracks whether an interval shot is running at this waypoint
            consecutiveImageAction = if (consecutiveImageAction) {
                !(actions?.contains(Action.STOP_INTERVAL_SHOT) ?: false)
            } else {
                (actions?.contains(Action.START_DISTANCE_INTERVAL_SHOT) ?: false
                        || actions?.contains(Action.START_TIME_INTERVAL_SHOT) ?: false)
            }

            // Every point but the last gets a GIMBAL_PITCH_EVENLY appended, aimed at the next
            // point's pitch. With pitches -90, -45 and 0, the first two points get targets -45 and
            // 0.
            if (index != copiedRoute.lastIndex && !(actions?.contains(Action.GIMBAL_PITCH_EVENLY)
                    ?: false)
            ) {
                missionPoint.addAction(
                    MissionActionWithParam(Action.GIMBAL_PITCH_EVENLY, copiedRoute[index + 1].pitch)
                )
            }

            // With a known camera type, each action is replaced by its validateAction result for
            // that camera. With no camera type, the actions stay as built.
            if (cameraType != null) {
                val newActions = missionPoint.actions?.filterNotNull()
                    ?.map {
                        it.validateAction(cameraType)
                    }
                missionPoint.actions = newActions?.toMutableList()
            }
        }

        return mission.copyMission().apply { route = copiedRoute }
    }

    private fun withFolderActionOnFirstWayline(mission: Mission, folderName: String?): Mission {
        // A missing folder list, a failed folder copy, or no folder with a non-empty route each
        // return the input mission.
        val waylineFolders = mission.waylineFolders ?: return mission
        val copiedFolders = waylineFolders.copyFolders() ?: return mission

        val targetFolder =
            copiedFolders.firstOrNull { !it.route.isNullOrEmpty() } ?: return mission
        val route = targetFolder.route ?: return mission
        val copiedRoute = route.toMutableList()

        // Groups across the whole route decide the mode: any group at all marks the folder as
        // KMZ-imported.
        val existingActionGroups =
            copiedRoute.flatMap { missionPoint -> missionPoint.actionGroups ?: emptyList() }
        // The new group id is one above the highest existing id, so ids 2 and 5 give 6. With no
        // ids it stays null.
        val nextActionGroupId =
            existingActionGroups.mapNotNull { group -> group.actionGroupId }.maxOrNull()?.let {
                it + 1
            }
        val firstPoint = copiedRoute.first()

        copiedRoute[0] = firstPoint.withFolderAction(
            folderName = folderName,
            isKmzImportedFolder = existingActionGroups.isNotEmpty(),
            nextActionGroupId = nextActionGroupId
        )

        // The edited route is written into the copied folder list, which goes onto the returned
        // mission copy.
        targetFolder.route = copiedRoute

        return mission
            .copyMission()
            .apply { this.waylineFolders = copiedFolders }
    }

    private fun MissionPoint.withFolderAction(
        folderName: String?,
        isKmzImportedFolder: Boolean,
        nextActionGroupId: Int?
    ): MissionPoint {
        val currentGroups = actionGroups ?: emptyList()
        // Without action groups, the folder action lives in the flat action list. The name is
        // updated or a CREATE_FOLDER is inserted first, and the same point is returned.
        if (!isKmzImportedFolder) {
            val containsFolder = actions?.filterNotNull()?.any { action ->
                action.action == Action.CREATE_FOLDER
            } ?: false

            if (containsFolder) {
                updateFolderName(folderName)
            } else {
                addAction(
                    action = MissionActionWithParam(Action.CREATE_FOLDER, param = folderName),
                    index = 0
                )
            }
            return this
        }

        // With groups, the first group holding CREATE_FOLDER has every CREATE_FOLDER in it
        // renamed. Other actions and groups are kept.
        val existingFolderGroupIndex = currentGroups.indexOfFirst { group ->
            group.actions?.any { action -> action.action == Action.CREATE_FOLDER } == true
        }
        val mutableGroups = currentGroups.toMutableList()

        if (existingFolderGroupIndex != -1) {
            val existingGroup = mutableGroups[existingFolderGroupIndex]
            mutableGroups[existingFolderGroupIndex] = existingGroup.copy(
                actions = existingGroup.actions?.map { action ->
                    if (action.action == Action.CREATE_FOLDER) {
                        action.copy(param = folderName)
                    } else {
                        action
                    }
                }
            )
        } else {
            // If no group holds one, a new group is put at the front. It is triggered on reaching
            // the point and spans only index 0.
            mutableGroups.add(
                0,
                MissionActionGroupDTO(
                    triggerParam = ActionTriggerDTO(triggerType = ActionTriggerTypeDTO.REACH_POINT),
                    endIndex = 0,
                    startIndex = 0,
                    actions = listOf(
                        MissionActionWithParam(
                            action = Action.CREATE_FOLDER,
                            param = folderName
                        )
                    ),
                    actionGroupId = nextActionGroupId
                )
            )
        }

        // Unlike the flat-list branch, this returns a copy of the point with the new group list.
        return copy(actionGroups = mutableGroups)
    }

    private fun MissionPoint.addAction(
        action: MissionActionWithParam,
        index: Int? = null
    ) {
        // Null entries are dropped and the rest copied before the insert. A given index must be at
        // most the list size or the add throws; a null index appends. If copyActions yields null,
        // actions becomes null.
        val newActions = actions.orEmpty()
        val updatedList = newActions
            .filterNotNull()
            .copyActions()
            ?.toMutableList()

        updatedList?.let {
            if (index != null) {
                it.add(index, action)
            } else {
                it.add(action)
            }
        }

        actions = updatedList?.toMutableList()
    }

    private fun MissionPoint.updateFolderName(folderName: String?) {
        val newActions = actions.orEmpty()
        val updatedList = newActions
            .filterNotNull()
            .copyActions()
            ?.toMutableList()

        // Only the first CREATE_FOLDER gets the new name. A list with none is stored back with
        // only its nulls removed.
        updatedList?.let { list ->
            val index = list.indexOfFirst { action -> action.action == Action.CREATE_FOLDER }
            if (index != -1)
                list[index] = list[index].copy(param = folderName)
        }

        actions = updatedList?.toMutableList()
    }

    companion object {
        private const val ADD_DEFAULT_TAKE_PHOTO_ACTIONS = false
    }
}
