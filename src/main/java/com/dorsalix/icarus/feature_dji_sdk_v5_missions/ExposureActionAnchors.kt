package com.dorsalix.icarus.feature_dji_sdk_v5_missions

import com.dorsalix.icarus.core_models.rest.MissionActionWithParam

/**
 * Output of [buildExposureActionAnchors]: resolves which placemark action each
 * non-WPML action of a [MissionPoint] attaches to.
 *
 * - [atMissionStart]: non-WPML actions that come before any placemark action.
 * - [afterAction]: non-WPML actions keyed by `(groupId, actionId)` of the
 *   placemark action they follow.
 */
data class ExposureActionAnchors(
    val atMissionStart: List<MissionActionWithParam> = emptyList(),
    val afterAction: Map<Pair<Int, Int>, List<MissionActionWithParam>> = emptyMap(),
)
