package com.dorsalix.icarus.core_sdk_architecture

import com.dorsalix.icarus.core_common.BaseViewModel

/** Movement UI ViewModel that resets all movement when stopped or cleared. */
class AutoflyMovementViewModel(
    private val movementManager: AutoflyMovementManager?,
) : BaseViewModel() {

    fun onStop() {
        movementManager?.resetAll()
    }

    override fun onCleared() {
        // This also resets movement when onStop was never called before the ViewModel is cleared.
        movementManager?.resetAll()
        super.onCleared()
    }
}
