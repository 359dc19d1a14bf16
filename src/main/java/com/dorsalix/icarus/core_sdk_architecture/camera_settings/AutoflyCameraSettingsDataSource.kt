/*
 * Declares reading camera settings as a flow or as a snapshot, and changing the storage lens,
 * gimbal lock and LED options through suspend calls.
 */
package com.dorsalix.icarus.core_sdk_architecture.camera_settings

import com.dorsalix.icarus.core_models.local.AutoflyStorageLensSource
import com.dorsalix.icarus.core_models.local.CameraSettingsState
import kotlinx.coroutines.flow.Flow

interface AutoflyCameraSettingsDataSource {

    val stateFlow: Flow<CameraSettingsState>
    /**
     * Synchronous snapshot of the state; use stateFlow to observe later changes.
     */
    val state: CameraSettingsState
    /**
     * Paired with stopListening; the interface itself enforces no call order.
     */
    fun startListening()
    fun stopListening()
    suspend fun changeUseCurrentVideoFeedStorageLens(useCurrent: Boolean)
    /**
     * Takes one lens source and an on/off flag per call.
     */
    suspend fun changeStorageLens(source: AutoflyStorageLensSource, isOn: Boolean)
    suspend fun changeLockGimbalWhenShooting(isLocked: Boolean)
    suspend fun changeLEDOffWhenShooting(isOff: Boolean)
}
