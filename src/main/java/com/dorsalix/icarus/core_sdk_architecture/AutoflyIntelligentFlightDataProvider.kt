/*
 * Declares an auto-sensing source: a current state and a flow of it, suspend start/stop of
 * auto-sensing, and separate start/stop of listening.
 */
package com.dorsalix.icarus.core_sdk_architecture

import com.dorsalix.icarus.core_models.local.AutoflyAutoSensingInfo
import kotlinx.coroutines.flow.Flow

interface AutoflyIntelligentFlightDataProvider {
    val state: AutoflyAutoSensingInfo
    val stateFlow: Flow<AutoflyAutoSensingInfo>

    suspend fun startAutoSensing()
    suspend fun stopAutoSensing()

    fun startListening()
    fun stopListening()
}
