/*
 * Keeps the hold button's on/off state in a state flow that starts off. Setting it updates both
 * the getter and collectors, and an equal value is not emitted again.
 */
package com.dorsalix.icarus.core_sdk_architecture

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class AutoflyHoldManager {
    private val _isHoldButtonOnFlow = MutableStateFlow(false)
    val isHoldButtonOnFlow: StateFlow<Boolean> = _isHoldButtonOnFlow.asStateFlow()
    fun isHoldButtonOn() = _isHoldButtonOnFlow.value
    fun setHoldButtonState(isOn: Boolean) {
        _isHoldButtonOnFlow.value = isOn
    }
}
