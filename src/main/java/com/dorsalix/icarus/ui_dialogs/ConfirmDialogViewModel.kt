/*
 * Holds the title, description and type for a yes/no confirmation dialog and reports the answer as
 * a Boolean on confirmEvent. Null on that flow means the request ended without an answer. Null is
 * emitted on dismiss, on clearing and when the attached lifecycle reaches create or destroy.
 * Unlike the slider view model, there is no open-flag check, so every onOptionSelected call emits.
 */
package com.dorsalix.icarus.ui_dialogs

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.dorsalix.icarus.core_common.BaseViewModel
import com.dorsalix.icarus.core_common.SingleLiveEvent
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

class ConfirmDialogViewModel : BaseViewModel() {

    val lifecycleObserver by lazy {
        LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_CREATE -> resetConfirmEvent()
                Lifecycle.Event.ON_DESTROY -> resetConfirmEvent()
                else -> {
                }
            }
        }
    }

    var title = ""
    var description = ""
    var type: ConfirmDialogType =
        ConfirmDialogType.CALIBRATION

    /**
     * There is no replay, so an answer emitted while nothing collects is not delivered later.
     */
    private val _confirmEvent = MutableSharedFlow<Boolean?>(extraBufferCapacity = 1)
    val confirmEvent: SharedFlow<Boolean?> = _confirmEvent.asSharedFlow()

    val dismiss = SingleLiveEvent<Unit>()

    fun onOptionSelected(isYes: Boolean) {
        _confirmEvent.tryEmit(isYes)
    }

    fun dismissDialog() {
        dismiss.postValue(Unit)
        _confirmEvent.tryEmit(null)
    }

    private fun resetConfirmEvent() {
        _confirmEvent.tryEmit(null)
    }

    override fun onCleared() {
        resetConfirmEvent()
        super.onCleared()
    }

    enum class ConfirmDialogType {
        CALIBRATION, NOT_SAFE_TO_FLY
    }
}
