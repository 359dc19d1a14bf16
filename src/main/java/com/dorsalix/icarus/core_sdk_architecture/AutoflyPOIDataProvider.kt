/*
 * Declares a point-of-interest mission source: a current state with a Flow of changes, listening
 * start and stop, and suspending commands to set a target, start or stop the mission, select a
 * sensed target, and lock pitch or speed.
 */
package com.dorsalix.icarus.core_sdk_architecture

import com.dorsalix.icarus.core_models.local.AutoflyLocationCoordinate3D
import com.dorsalix.icarus.core_models.local.AutoflyPOIState
import kotlinx.coroutines.flow.Flow

/** POI-mission contract for subscribing to state and dispatching point-of-interest commands. */
interface AutoflyPOIDataProvider {
    val state: AutoflyPOIState
    val stateFlow: Flow<AutoflyPOIState>

    fun startListening()
    fun stopListening()
    suspend fun setTarget(location: AutoflyLocationCoordinate3D)
    suspend fun startPOIMission(targetLocation: AutoflyLocationCoordinate3D)
    suspend fun stopPOIMission()
    suspend fun selectAutoSensingTarget(index: Int)
    suspend fun lockPitch(isLocked: Boolean)
    suspend fun lockSpeed(isLocked: Boolean)
}
