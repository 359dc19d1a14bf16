@file:JvmName("ExposureActionAnchorsKt")

package com.dorsalix.icarus.feature_dji_sdk_v5_missions

import com.dorsalix.icarus.core_models.rest.MissionActionWithParam
import com.dorsalix.icarus.core_models.rest.MissionPoint
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common.ActionGroup
import timber.log.Timber

/**
 * Walk the route point by point and attribute each non-WPML action to the
 * placemark action it follows.
 *
 * For each point, the placemark actions from [placemarkActionGroups] are
 * ordered by `(actionGroupId, actionId)`. Each WPML action of the point moves
 * the anchor to its matching placemark action; a non-WPML action is attached
 * to the current anchor, or to [ExposureActionAnchors.atMissionStart] when no
 * anchor has been set yet. Non-WPML [startActions] always go to mission start.
 */
fun buildExposureActionAnchors(
    route: List<MissionPoint>,
    placemarkActionGroups: List<List<ActionGroup>>,
    startActions: List<MissionActionWithParam> = emptyList(),
): ExposureActionAnchors {
    // WPML start actions are dropped here.
    val atMissionStart = startActions.filterNotTo(mutableListOf()) { it.isWpmlAction }
    val afterAction = mutableMapOf<Pair<Int, Int>, MutableList<MissionActionWithParam>>()
    // The anchor carries across points, so non-WPML actions on a point without placemark actions
    // follow the previous point's last anchor.
    var anchor: Pair<Int, Int>? = null

    route.forEachIndexed { i, point ->
        val actions = point.rawActions()
        // Points beyond placemarkActionGroups have no placemark actions.
        val groups = placemarkActionGroups.getOrNull(i).orEmpty()
        val placemarkAnchors = groups
            .sortedBy { it.actionGroupId }
            .flatMap { g -> g.actions.sortedBy { a -> a.id }.map { a -> g.actionGroupId to a.id } }
        val wpmlCount = actions.count { it.isWpmlAction }
        // Index of the placemark action matching this point's first WPML
        // action; negative when WPML actions outnumber placemark actions.
        val placemarkOwnerIdx = placemarkAnchors.size - wpmlCount
        if (placemarkOwnerIdx < 0) {
            Timber.w("buildExposureActionAnchors: point $i has $wpmlCount WPML actions but ${placemarkAnchors.size} KMZ actions")
        }
        // Non-WPML actions before the first WPML action follow the placemark
        // action just before it.
        if (placemarkOwnerIdx > 0) anchor = placemarkAnchors[placemarkOwnerIdx - 1]

        // Each WPML action moves the anchor to its matching placemark action.
        var pmIdx = 0
        actions.forEach { a ->
            when {
                // On a count mismatch, WPML actions leave the anchor unchanged.
                a.isWpmlAction -> if (placemarkOwnerIdx >= 0) {
                    // Always in range, because pmIdx stays below wpmlCount and placemarkOwnerIdx +
                    // wpmlCount equals the placemark count. For example, with 5 placemark actions
                    // and 2 WPML actions, the WPML actions map to indices 3 and 4, and earlier
                    // non-WPML actions follow index 2.
                    anchor = placemarkAnchors[placemarkOwnerIdx + pmIdx]
                    pmIdx++
                }
                else -> {
                    val current = anchor
                    if (current != null) {
                        afterAction.getOrPut(current) { mutableListOf() }.add(a)
                    } else {
                        atMissionStart += a
                    }
                }
            }
        }
        if (placemarkOwnerIdx < 0) {
            // After a count mismatch, the next point resumes after this point's last placemark
            // action. With no placemark actions, the previous anchor is kept.
            anchor = placemarkAnchors.lastOrNull() ?: anchor
        }
    }

    return ExposureActionAnchors(
        atMissionStart = atMissionStart,
        afterAction = afterAction,
    )
}

/**
 * Recover the action sequence of a point without the WPML actions
 * interleaved.
 *
 * Prefers `actionGroups[*].actions`. When `actionGroups` is missing or empty,
 * falls back to `actions`, dropping WPML actions when there is a single one
 * with stop-interval actions, or dropping stop-interval actions when the WPML
 * actions will form multiple action groups.
 */
private fun MissionPoint.rawActions(): List<MissionActionWithParam> {
    if (!actionGroups.isNullOrEmpty()) {
        return actionGroups?.flatMap { it.actions.orEmpty() }.orEmpty()
    }
    // Null entries and entries whose action is null are dropped.
    val all = actions?.filterNotNull()?.filter { it.action != null }.orEmpty()
    val wpmlOnly = all.filter { it.isWpmlAction }
    return when {
        wpmlOnly.size == 1 && wpmlOnly.hasStopIntervalActions() -> all.filterNot { it.isWpmlAction }
        wpmlOnly.willHaveMultipleActionGroups() -> all.filterNot { it.isStopIntervalAction }
        else -> all
    }
}
