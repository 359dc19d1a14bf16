package com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common

/**
 * ActionGroup (wpml:actionGroup)
 */
data class ActionGroup(
	val actionGroupId: Int,
	val actionGroupStartIndex: Int,
	val actionGroupEndIndex: Int,
	val actionGroupMode: ActionGroupMode = ActionGroupMode.SEQUENCE,
	val actions: List<Action>,
	val actionTrigger: ActionTrigger = ActionTrigger(),
)
