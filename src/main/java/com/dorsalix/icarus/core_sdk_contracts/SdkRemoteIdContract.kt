/*
 * Declares the Remote ID contract. Detected region and area, broadcast and electronic ID flags,
 * registration imports, class, real-name state and working state are published as StateFlows for
 * observers. A few plain getters read their current values. Region choice, connection changes and
 * registration numbers go in through the functions.
 */
package com.dorsalix.icarus.core_sdk_contracts

import com.dorsalix.icarus.core_models.local.AutoflyCClass
import com.dorsalix.icarus.core_models.local.AutoflyRealNameRegistrationState
import com.dorsalix.icarus.core_models.local.AutoflyRemoteIdRegion
import com.dorsalix.icarus.core_models.local.AutoflyRemoteIdWorkingState
import kotlinx.coroutines.flow.StateFlow

interface SdkRemoteIdContract {
    val detectedRegionFlow: StateFlow<AutoflyRemoteIdRegion?>
    val detectedAreaNameFlow: StateFlow<String>
    val detectedAreaCodeFlow: StateFlow<String>
    val broadcastEnabledFlow: StateFlow<Boolean>
    val electronicIdEnabledFlow: StateFlow<Boolean>
    val cClassFlow: StateFlow<AutoflyCClass?>
    val uaRegistrationNumberImportedFlow: StateFlow<Boolean>
    val operatorRegistrationNumberImportedFlow: StateFlow<Boolean>
    val realNameStateFlow: StateFlow<AutoflyRealNameRegistrationState?>
    val workingStateFlow: StateFlow<AutoflyRemoteIdWorkingState?>
    /**
     * Unlike the values above, the supported regions are a plain list, so callers get no updates
     * when it changes.
     */
    val supportedRegions: List<AutoflyRemoteIdRegion>

    /**
     * Each getter reads the flow's value at the moment of access rather than keeping a copy. Only
     * five of the flows have such a shortcut.
     */
    val detectedRegion: AutoflyRemoteIdRegion? get() = detectedRegionFlow.value
    val detectedAreaName: String get() = detectedAreaNameFlow.value
    val detectedAreaCode: String get() = detectedAreaCodeFlow.value
    val broadcastEnabled: Boolean get() = broadcastEnabledFlow.value
    val workingState: AutoflyRemoteIdWorkingState? get() = workingStateFlow.value

    /**
     * These three can be called without a coroutine, whereas every setter and getter after clear
     * is a suspend function.
     */
    fun onDeviceConnectionChange(isConnected: Boolean)
    fun applyRegion(region: AutoflyRemoteIdRegion): Boolean
    fun clear()
    suspend fun setElectronicIdEnabled(enabled: Boolean): Boolean
    suspend fun setUaRegistrationNumber(number: String): Boolean
    suspend fun setOperatorRegistrationNumber(number: String): Boolean
    suspend fun getUaRegistrationNumber(): String
    suspend fun getOperatorRegistrationNumber(): String
    suspend fun setRealNameTag(tag: String): Boolean
    suspend fun getRealNameTag(): String
    suspend fun updateRealNameRegistrationFromUom(): Boolean
}
