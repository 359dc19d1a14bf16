/*
 * Converts an ActionGroup to and from the REST MissionActionGroupDTO, and writes and reads it as a
 * wpml:actionGroup XML element. With the JvmName annotation, Java callers see these functions in
 * ActionGroupKt. The DTO mapping gives the group's trigger to each action. The reverse mapping
 * keeps only WPML actions and numbers them again from 0. The XML writer nests the fields through
 * the element helper. The pull-parser reader is called on the group's start tag and consumes its
 * children up to the matching end tag.
 */
@file:JvmName("ActionGroupKt")

package com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common

import com.dorsalix.icarus.core_models.rest.MissionActionGroupDTO
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.toMissionActionWithParam
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.toAction
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.element
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.readInt
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.readString
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.skip
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlSerializer

/**
 * The group's actionTrigger goes into triggerParam and also into every mapped action, so all DTO
 * actions carry the same trigger.
 */
fun ActionGroup.toActionGroupDTO(): MissionActionGroupDTO {
	return MissionActionGroupDTO(
		actionGroupId = actionGroupId,
		startIndex = actionGroupStartIndex,
		endIndex = actionGroupEndIndex,
		triggerParam = actionTrigger.toActionTriggerDTO(),
		actions = actions.map { action -> action.toMissionActionWithParam(actionTrigger) },
	)
}

/**
 * The actionGroupId argument is used only when the DTO has none. A missing start or end index
 * becomes 0, a missing trigger becomes a default ActionTrigger, and the mode is not read, so it
 * stays SEQUENCE.
 */
fun MissionActionGroupDTO.toActionGroup(
	actionGroupId: Int,
	zoomBaseFocalLengthMm: Float? = null,
): ActionGroup {
	// Only WPML actions are kept
	val validActions = actions?.filter { it.isWpmlAction() }

	// Ids come from positions after filtering, so DTO actions [photo, non-WPML, zoom] get ids 0
	// and 1. A null action list gives an empty group, not null.
	val processedActions = validActions?.mapIndexed { index, action ->
		action.toAction(
			actionId = index,
			zoomBaseFocalLengthMm = zoomBaseFocalLengthMm,
		)
	} ?: emptyList()
	return ActionGroup(
		actionGroupId = this.actionGroupId ?: actionGroupId,
		actions = processedActions,
		actionGroupStartIndex = startIndex ?: 0,
		actionGroupEndIndex = endIndex ?: 0,
		actionTrigger = triggerParam?.toActionTrigger() ?: ActionTrigger(),
	)
}

/**
 * ActionGroup
 *
 * <wpml:actionGroup>
 *   <wpml:actionGroupId>0</wpml:actionGroupId>
 *   <wpml:actionGroupStartIndex>0</wpml:actionGroupStartIndex>
 *   <wpml:actionGroupEndIndex>2</wpml:actionGroupEndIndex>
 *   <wpml:actionGroupMode>sequence</wpml:actionGroupMode>
 *   <wpml:actionTrigger>
 *     <wpml:actionTriggerType>reachPoint</wpml:actionTriggerType>
 *   </wpml:actionTrigger>
 *
 *   <!-- Multiple Action elements here -->
 * </wpml:actionGroup>
 *
 */
fun ActionGroup.toActionGroupXML(xmlSerializer: XmlSerializer) {
	// Children are written in a fixed order: id, start index, end index, mode, trigger, then the
	// actions in list order.
	xmlSerializer.element("wpml:actionGroup") {
		element("wpml:actionGroupId", actionGroupId.toString())
		element("wpml:actionGroupStartIndex", actionGroupStartIndex.toString())
		element("wpml:actionGroupEndIndex", actionGroupEndIndex.toString())
		element("wpml:actionGroupMode", actionGroupMode.value)
		actionTrigger.toXML(xmlSerializer)
		actions.forEach { it.toXML(xmlSerializer) }
	}
}

/**
 * Action Group
 *
 * <wpml:actionGroup>
 *   <wpml:actionGroupId>3</wpml:actionGroupId>
 *   <wpml:actionGroupStartIndex>9</wpml:actionGroupStartIndex>
 *   <wpml:actionGroupEndIndex>9</wpml:actionGroupEndIndex>
 *   <wpml:actionGroupMode>sequence</wpml:actionGroupMode>
 *   <wpml:actionTrigger>
 *     <wpml:actionTriggerType>multipleTiming</wpml:actionTriggerType>
 *     <wpml:actionTriggerParam>0</wpml:actionTriggerParam>
 *   </wpml:actionTrigger>
 *
 *   <!-- Multiple Action elements here -->
 *   <wpml:action>
 *
 *   </wpml:action>
 * </wpml:actionGroup>
 *
 */
fun XmlPullParser.toActionGroup(): ActionGroup? {
	var actionGroupId: Int? = null
	var startIndex: Int? = null
	var endIndex: Int? = null
	var actionGroupMode: ActionGroupMode = ActionGroupMode.SEQUENCE
	val actions: MutableList<Action> = mutableListOf()
	var actionTrigger: ActionTrigger = ActionTrigger()

	// Each known child is consumed by its reader through its own end tag, so the next END_TAG seen
	// here closes the group. Text and other events between children are passed over by the
	// continue.
	while (next() != XmlPullParser.END_TAG) {
		if (eventType != XmlPullParser.START_TAG) continue
		when (name) {
			"wpml:actionGroupId" -> actionGroupId = readInt("wpml:actionGroupId")
			"wpml:actionGroupStartIndex" -> startIndex = readInt("wpml:actionGroupStartIndex")
			"wpml:actionGroupEndIndex" -> endIndex = readInt("wpml:actionGroupEndIndex")
			"wpml:actionGroupMode" -> {
				val rawMode = readString("wpml:actionGroupMode")
				// An unknown mode string falls back to SEQUENCE instead of failing.
				actionGroupMode = ActionGroupMode.entries.find { it.value == rawMode } ?: ActionGroupMode.SEQUENCE
			}

			// This was an Action
			"wpml:action" -> this.toAction()?.let { actions += it }

			// These have their own handlers
			"wpml:actionTrigger" -> actionTrigger = this.toActionTrigger()

			// Skip anything we do not use or know about — do NOT early-return
			else -> skip()
		}
	}

	// The group becomes null if its id or either index is missing, or if no action was parsed.
	// Mode and trigger may be absent and keep their defaults.
	return if (
		actionGroupId == null ||
		startIndex == null ||
		endIndex == null ||
		actions.isEmpty()
	) {
		// Just give up — this looks like an invalid 'ActionGroup'
		null
	} else {
		ActionGroup(
			actionGroupId = actionGroupId,
			actionGroupStartIndex = startIndex,
			actionGroupEndIndex = endIndex,
			actionGroupMode = actionGroupMode,
			actions = actions,
			actionTrigger = actionTrigger,
		)
	}
}
