/*
 * Base class for managers that run drawer slider actions. Subclasses implement executeAction and
 * setButtonAction and may emit into the shared flow that collectors read through executeAction.
 */
package com.dorsalix.icarus.ui_drawer

import com.dorsalix.icarus.core_common.BaseManager
import com.dorsalix.icarus.core_models.local.AutoflyRCButtonEvent
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

abstract class DrawerSliderActionsExecutor: BaseManager() {
    /**
     * With no replay, late collectors never see earlier actions. With one extra buffer slot,
     * tryEmit fails once the slot is full while subscribers are active.
     */
    protected val _executeAction =
        MutableSharedFlow<SliderActionWithParam>(replay = 0, extraBufferCapacity = 1)
    val executeAction: SharedFlow<SliderActionWithParam> = _executeAction.asSharedFlow()

    abstract fun executeAction(actionWithParam: SliderActionWithParam)
    abstract fun setButtonAction(button: AutoflyRCButtonEvent, action: String)

}
