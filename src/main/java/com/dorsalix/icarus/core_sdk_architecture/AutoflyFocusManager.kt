/*
 * Declares an abstract focus and exposure manager: implementations publish the focus mode and
 * manual focus state as StateFlows and take commands for autofocus, exposure and manual focus.
 */
package com.dorsalix.icarus.core_sdk_architecture

import com.dorsalix.icarus.core_common.BaseManager
import com.dorsalix.icarus.core_models.local.AutoflyFocusMode
import kotlinx.coroutines.flow.StateFlow

public abstract class AutoflyFocusManager : BaseManager() {

    public companion object {
        public const val EV_INDEX_STEP: Int = 2
    }

    public abstract val focusModeFlow: StateFlow<AutoflyFocusMode>
    public abstract val manualFocusStateFlow: StateFlow<ManualFocusState>

    public abstract fun init()
    public abstract fun destroy()

    public abstract fun autofocusCenter()

    public abstract fun centerExposureWithValue(value: Int)

    /**
     * The manual focus ring can be set either as a percent or as a raw ring value; implementations
     * decide how the two map.
     */
    public abstract fun setManualFocusPercent(
        ringValuePercent: Int
    )

    public abstract fun setManualFocusValue(
        ringValue: Int
    )

    public abstract fun changeEV(
        isUp: Boolean
    )
}
