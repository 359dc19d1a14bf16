/*
 * Contract for RTK positioning. It covers connection and availability queries, including a flow of
 * the connected state, an enable switch whose results arrive through callbacks, and NTRIP
 * correction-service configuration and connection.
 */
package com.dorsalix.icarus.core_sdk_architecture

import com.dorsalix.icarus.core_models.local.AutoflyNTRIPConfig
import kotlinx.coroutines.flow.Flow

interface AutoflyRTKManager {
    fun isRTKConnected(): Boolean
    fun isRTKConnectedFlow(): Flow<Boolean>
    fun isRTKAvailable(): Boolean

    fun isRTKEnable(callback: (Boolean) -> Unit)
    fun setRTKEnable(enable: Boolean, callback: ((Boolean) -> Unit)? = null)
    fun setNTRIPConfig(ntripConfig: AutoflyNTRIPConfig)
    fun connectNTRIP(config: AutoflyNTRIPConfig, callback: (Boolean) -> Unit)

    companion object {
        const val CONNECTING_RTK_AUTOMATICALLY = false
    }
}
