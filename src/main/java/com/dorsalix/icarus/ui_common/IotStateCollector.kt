package com.dorsalix.icarus.ui_common

import android.content.Context
import android.widget.PopupWindow
import com.dorsalix.icarus.core_models.local.IotState
import com.dorsalix.icarus.ui_common.databinding.PopupIotBinding
import kotlinx.coroutines.flow.FlowCollector

/**
 * FlowCollector that forwards incoming IotState emissions to the IoT popup UI
 * when the popup is visible.
 *
 * @param popupWindow The PopupWindow whose visibility governs whether state is applied.
 * @param ctx Context passed on when applying the state.
 * @param binding The PopupIotBinding to be updated with the new IotState.
 */
internal class IotStateCollector(
    private val popupWindow: PopupWindow,
    private val ctx: Context,
    private val binding: PopupIotBinding
) : FlowCollector<IotState> {
    override suspend fun emit(iotState: IotState) {
        // IoT states arriving while the popup is hidden are dropped. A StateFlow only emits on
        // change, so reopening shows nothing new until the next change.
        if (popupWindow.isShowing) {
            CommonPopups.applyIotState(
                ctx = ctx,
                binding = binding,
                state = iotState
            )
        }
    }
}
