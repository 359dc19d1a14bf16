package com.dorsalix.icarus.feature_dji_sdk_v5.manager

import com.dorsalix.icarus.core_models.local.AutoflyAutoSensingTarget
import com.dorsalix.icarus.core_models.local.AutoflyAutoSensingType
import com.dorsalix.icarus.core_models.local.AutoflyMissionType
import com.dorsalix.icarus.core_models.local.AutoflyRectF
import com.dorsalix.icarus.core_models.local.AutoflyTargetType

import dji.v5.manager.intelligent.AutoSensingTarget
import dji.v5.manager.intelligent.AutoSensingTargetType
import dji.v5.manager.intelligent.MissionType
import dji.v5.manager.intelligent.TargetType

/**
 * A null list gives an empty set, and repeated types collapse to one entry. With no else branch, a
 * new SDK target type stops this from compiling.
 */
fun List<TargetType>?.toAutoflyTargetTypes(): Set<AutoflyTargetType> {
    return (this ?: emptyList()).map { type ->
        when (type) {
            TargetType.INDEX -> AutoflyTargetType.INDEX
            TargetType.LOCATION -> AutoflyTargetType.LOCATION
            TargetType.RECT -> AutoflyTargetType.RECT
        }
    }.toSet()
}

internal fun MissionType.toAutoflyMissionType(): AutoflyMissionType? {
    return when (this) {
        MissionType.POI -> AutoflyMissionType.POI
        MissionType.SPOTLIGHT -> AutoflyMissionType.SPOTLIGHT
        MissionType.FLY_TO -> AutoflyMissionType.FLY_TO
        // The SDK's TRACK is reported as SMART_TRACK; mission types not listed here return null.
        MissionType.TRACK -> AutoflyMissionType.SMART_TRACK
        else -> null
    }
}

/**
 * A null receiver and any unlisted SDK type both map to UNKNOWN.
 */
private fun AutoSensingTargetType?.toAutoflyType(): AutoflyAutoSensingType {
    return when (this) {
        AutoSensingTargetType.PERSON -> AutoflyAutoSensingType.PERSON
        AutoSensingTargetType.CAR -> AutoflyAutoSensingType.CAR
        AutoSensingTargetType.BOAT -> AutoflyAutoSensingType.BOAT
        AutoSensingTargetType.CUSTOM -> AutoflyAutoSensingType.CUSTOM
        else -> AutoflyAutoSensingType.UNKNOWN
    }
}

internal fun AutoSensingTarget.toAutoflyTarget(): AutoflyAutoSensingTarget? {
    // The SDK rect is given by its centre and size; convert it to edges.
    val doubleRect = rect ?: return null
    // If any field is absent, no target is returned rather than a partial rect.
    val centerX = doubleRect.x ?: return null
    val centerY = doubleRect.y ?: return null
    val width = doubleRect.width ?: return null
    val height = doubleRect.height ?: return null
    // Centre (0.5, 0.5) with size 0.2 x 0.4 gives left 0.4, top 0.3, right 0.6, bottom 0.7.
    val halfWidth = width.div(2.0)
    val halfHeight = height.div(2.0)

    return AutoflyAutoSensingTarget(
        index = targetIndex,
        rect = AutoflyRectF(
            left = centerX - halfWidth,
            top = centerY - halfHeight,
            right = centerX + halfWidth,
            bottom = centerY + halfHeight,
        ),
        label = label,
        targetType = targetType.toAutoflyType(),
    )
}
