/*
 * Holds the latest signal readings. Only the Wi-Fi value is also published through a StateFlow,
 * which its setter updates; cellSignalStrength is a plain field with no change notifications.
 */
package com.dorsalix.icarus.core_common

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

class SensorsRepository {
    var cellSignalStrength: Int? = null

    var wifiSignalStrength: Int? = null
        set(value) {
            field = value
            _wifiSignalStrengthFlow.update { value }
        }

    private val _wifiSignalStrengthFlow: MutableStateFlow<Int?> = MutableStateFlow(
        wifiSignalStrength
    )
    val wifiSignalStrengthFlow: StateFlow<Int?> = _wifiSignalStrengthFlow.asStateFlow()
}
