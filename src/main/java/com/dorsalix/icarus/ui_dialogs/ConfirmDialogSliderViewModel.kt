/*
 * Backs a hold-to-confirm dialog. The opener sets confirmMessage and currentMissionName, and the
 * dialog marks itself open while shown. A completed hold emits confirmMessage on confirmEvent, but
 * only while isConfirmSliderDialogOpen is true. Null is emitted on dismiss, on clearing and when
 * the attached lifecycle reaches create or destroy, so collectors can tell the request ended
 * without a confirm.
 */
package com.dorsalix.icarus.ui_dialogs

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.dorsalix.icarus.core_common.BaseViewModel
import com.dorsalix.icarus.core_common.SingleLiveEvent
import com.dorsalix.icarus.core_models.local.ConfirmMessage
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

class ConfirmDialogSliderViewModel : BaseViewModel() {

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

    var isConfirmSliderDialogOpen = false

    /**
     * There is no replay, so only collectors active at emit time receive a value. The single extra
     * buffer slot lets tryEmit succeed without suspending.
     */
    private val _confirmEvent = MutableSharedFlow<ConfirmMessage?>(extraBufferCapacity = 1)
    val confirmEvent: SharedFlow<ConfirmMessage?> = _confirmEvent.asSharedFlow()

    var currentMissionName = ""
    var confirmMessage = ConfirmMessage.CONFIRM_START_MISSION

    val dismiss = SingleLiveEvent<Unit>()

    fun dismissDialog() {
        dismiss.postValue(Unit)
        resetConfirmEvent()
    }

    fun onConfirmed() {
        if (isConfirmSliderDialogOpen) {
            _confirmEvent.tryEmit(confirmMessage)
        }
    }

    /**
     * Besides emitting, this also closes the dialog through dismiss, and it does nothing while the
     * dialog is not marked open.
     */
    fun confirmAndDismiss() {
        if (isConfirmSliderDialogOpen) {
            _confirmEvent.tryEmit(confirmMessage)
            dismiss.postValue(Unit)
        }
    }

    private fun resetConfirmEvent() {
        _confirmEvent.tryEmit(null)
    }

    override fun onCleared() {
        resetConfirmEvent()
        super.onCleared()
    }

}
