/*
 * Holds one mission action: its id, actuator function and that function's parameters.
 */
package com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common

data class Action(
	val id: Int,
	val actuatorFunc: ActionActuator,
	val actuatorFuncParam: ActionActuatorParam,
)
