/*
 * Immutable view state for the autofly screen, with a default for every field, so an empty
 * constructor call gives a normal, not-flying, windowed, primary-camera state.
 */
package com.dorsalix.icarus.core_sdk_architecture

import com.dorsalix.icarus.core_models.local.AutoflyScreenUIState

data class AutoflyUIState(
    val state: UIState = UIState.NORMAL,
    val prevState: UIState? = null,
    val isFlying: Boolean = false,
    val isFullscreen: Boolean = false,
    val isCameraSourcePrimary: Boolean = true,
    val isLensSwapVisible: Boolean = true,
    val missionsViewId: Int = 0,
    val screenUIState: AutoflyScreenUIState = AutoflyScreenUIState()
)
