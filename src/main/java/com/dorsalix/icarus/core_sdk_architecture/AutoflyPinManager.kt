package com.dorsalix.icarus.core_sdk_architecture

import com.dorsalix.icarus.core_models.local.AutoflyLocationCoordinate3D
import com.dorsalix.icarus.core_models.local.AutoflyPinState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Holds pin state in a [StateFlow]; setting a pin replaces any existing one.
 */
class AutoflyPinManager {
    private val _stateFlow = MutableStateFlow(AutoflyPinState())
    val stateFlow: StateFlow<AutoflyPinState> = _stateFlow.asStateFlow()

    /**
     * Returns the current pin state snapshot.
     */
    fun getState(): AutoflyPinState = _stateFlow.value

    /**
     * Each call replaces the whole state, so at most one pin is kept and any other state fields
     * return to their constructor defaults.
     */
    fun setPin(location: AutoflyLocationCoordinate3D) {
        _stateFlow.value = AutoflyPinState(
            pins = listOf(location)
        )
    }

    /**
     * Publishes an empty list rather than null, so collectors can read pin without a null check.
     */
    fun clearPins() {
        _stateFlow.value = AutoflyPinState(
            pins = listOf()
        )
    }
}
