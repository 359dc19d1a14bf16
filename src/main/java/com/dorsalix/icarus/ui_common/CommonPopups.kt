package com.dorsalix.icarus.ui_common

import android.content.Context
import android.widget.PopupWindow

import com.dorsalix.icarus.core_models.local.IotState
import com.dorsalix.icarus.ui_common.databinding.PopupIotBinding

import kotlinx.coroutines.flow.StateFlow

/** Feeds IoT state updates into the popup; never returns since a StateFlow never completes. */
suspend fun collectIotState(
    iotStateFlow: StateFlow<IotState>,
    popupWindow: PopupWindow,
    ctx: Context,
    binding: PopupIotBinding,
) = iotStateFlow.collect(IotStateCollector(popupWindow, ctx, binding))
