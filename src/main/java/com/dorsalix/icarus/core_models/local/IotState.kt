/*
 * Connection status plus optional error text; defaults to disconnected with no error.
 */
package com.dorsalix.icarus.core_models.local

data class IotState (
    val iotStatus: IotStatusType = IotStatusType.DISCONNECTED,
    val error: String? = null
)
