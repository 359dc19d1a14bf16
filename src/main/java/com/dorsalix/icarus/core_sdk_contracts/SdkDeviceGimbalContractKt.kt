/*
 * Holds the false yaw-support flow that SdkDeviceGimbalContract returns by default.
 */
@file:JvmName("SdkDeviceGimbalContractKt")

package com.dorsalix.icarus.core_sdk_contracts

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

internal val NO_YAW_SUPPORT: StateFlow<Boolean> =
    MutableStateFlow(false)
