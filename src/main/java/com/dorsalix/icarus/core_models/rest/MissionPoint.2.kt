package com.dorsalix.icarus.core_models.rest

/**
 * Action lists go through copyActions, which also drops null entries and entries without an
 * action.
 */
fun MissionPoint.copyPoint(): MissionPoint {
    return MissionPoint(
            altitude,
            altitudeWGS,
            altitudeEGM,
            latitude,
            longitude,
            speedChecked,
            pitch,
            heading,
            actions.copyActions(),
            actionGroups?.copyActionGroups(),
            headingParam?.copyHeadingParam(),
            turnParam?.copy(),
            gimbalHeadingParam?.copy(),
            useGlobalHeadingParam,
            useGlobalTurnParam,
            useGlobalHeight,
            useGlobalSpeed,
            useStraightLine,
            isRisky,
            workOrder,
            poleId,
            message,
            messageColor,
            assetId
    )
}

fun List<MissionPoint>.copyRoute(): List<MissionPoint> =
    mapTo(mutableListOf()) { point ->
        point.copyPoint().apply {
            // copyPoint does not pass turnMode, so it is set on each copy here. Without this, a
            // copied route loses every point's turn mode.
            turnMode = point.turnMode
        }
    }

fun List<MissionActionWithParam?>?.copyActions(): List<MissionActionWithParam>? {
    if (this == null) return null

    // Entries without an action are dropped before copying
    return filter { it?.action != null }
        .mapNotNullTo(mutableListOf()) { action ->
            action?.copyAction()
        }
}

/**
 * Only position, speed, pitch, parsed heading, asset and non-null actions are compared, so other
 * fields may differ. A null actions list does not match an empty one.
 */
fun MissionPoint.isSame(missionPoint: MissionPoint): Boolean {
    return altitude == missionPoint.altitude &&
            longitude == missionPoint.longitude &&
            latitude == missionPoint.latitude &&
            speedChecked == missionPoint.speedChecked &&
            pitch == missionPoint.pitch &&
            parsedHeading == missionPoint.parsedHeading &&
            assetId == missionPoint.assetId &&
            actions?.filterNotNull() == missionPoint.actions?.filterNotNull()
}

fun List<MissionPoint>?.isSame(route: List<MissionPoint>?): Boolean {
    if (this == null && route == null) return true
    // Also false when exactly one side is null, since a null size never equals a number.
    if (this?.size != route?.size) return false
    this?.zip(route ?: emptyList())?.forEach {
        if (!it.first.isSame(it.second)) return false
    }
    return true
}
