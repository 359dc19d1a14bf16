/*
 * Contract for a spotlight feature. It exposes its state as a flow and as a snapshot, can start
 * from a 3D location, a screen rectangle or an auto-detected target index, and can stop; listening
 * is started and stopped separately.
 */
package com.dorsalix.icarus.core_sdk_architecture

import com.dorsalix.icarus.core_models.local.AutoflyLocationCoordinate3D
import com.dorsalix.icarus.core_models.local.AutoflyRectF
import com.dorsalix.icarus.core_models.local.AutoflySpotlightState
import kotlinx.coroutines.flow.Flow

interface AutoflySpotlightDataProvider {
    val stateFlow: Flow<AutoflySpotlightState>
    val state: AutoflySpotlightState

    suspend fun startWithLocation(location: AutoflyLocationCoordinate3D)
    suspend fun startWithRect(rect: AutoflyRectF)
    suspend fun selectAutoTarget(index: Int)
    suspend fun stop()
    fun startListening()
    fun stopListening()
}
