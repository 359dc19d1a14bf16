/*
 * Implements press back twice to exit. The first back press posts doubleBackPressShowToast and
 * arms a flag for DOUBLE_BACK_PRESS_RESET_TIME ms, and a press while the flag is armed posts
 * doubleBackPressClose.
 */
package com.dorsalix.icarus.core_common

import androidx.lifecycle.viewModelScope

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class BaseActivityViewModel(
    val toastUtils: ToastUtils
) : BaseViewModel() {

    companion object {
        const val DOUBLE_BACK_PRESS_RESET_TIME = 2000L
    }

    private var doubleBackToExitPressedOnce = false

    val doubleBackPressShowToast = SingleLiveEvent<Unit>()
    val doubleBackPressClose = SingleLiveEvent<Unit>()

    fun handleBackPress() {
        // Each press within the armed window posts a close event; only the delayed coroutine
        // clears the flag.
        if (doubleBackToExitPressedOnce) {
            doubleBackPressClose.postValue(Unit)
            return
        }

        this.doubleBackToExitPressedOnce = true
        doubleBackPressShowToast.postValue(Unit)
        // The coroutine runs in viewModelScope, so the reset is cancelled when the ViewModel is
        // cleared.
        viewModelScope.launch(
            CoroutineExceptionHandler { _, throwable -> throwable.printStackTrace() }
        ) {
            delay(DOUBLE_BACK_PRESS_RESET_TIME)
            doubleBackToExitPressedOnce = false
        }
    }

    fun showToast(message: String) {
        toastUtils.showToast(message)
    }

    fun showToast(message: Int) {
        toastUtils.showToast(message)
    }
}
