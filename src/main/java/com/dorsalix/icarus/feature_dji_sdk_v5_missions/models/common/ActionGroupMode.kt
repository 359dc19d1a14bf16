package com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common

/**
 * Execution mode for actions in an action group.
 */
enum class ActionGroupMode(val value: String) {
	/**
	 * This is the only mode, so any parsed mode string ends up as SEQUENCE.
	 */
	SEQUENCE("sequence"),
}
