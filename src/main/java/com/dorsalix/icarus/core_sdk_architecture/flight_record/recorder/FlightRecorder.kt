/*
 * Contract for starting and stopping a flight recording and saving points, each optionally tagged
 * with an action.
 */
package com.dorsalix.icarus.core_sdk_architecture.flight_record.recorder

import com.dorsalix.icarus.core_models.local.flight_record.Action

interface FlightRecorder {
    fun startRecord()
    fun stopRecord()
    suspend fun savePoint(action: Action? = null)
}
