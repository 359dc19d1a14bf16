/*
 * Gathers focus, exposure, storage and lens-source state into one immutable value; every field has
 * a default, so a no-argument call builds a full state.
 */
package com.dorsalix.icarus.core_models.local.screen

import com.dorsalix.icarus.core_models.local.AutoflyExposureState
import com.dorsalix.icarus.core_models.local.AutoflyFocusMode
import com.dorsalix.icarus.core_models.local.AutoflyManualFocusState
import com.dorsalix.icarus.core_models.local.CameraStorageState

data class TopRightPanelState(
    val focusMode: AutoflyFocusMode = AutoflyFocusMode.UNKNOWN,
    val afcSupported: Boolean = false,
    val isAeLocked: Boolean = false,
    val isThermalLens: Boolean = false,
    val storage: CameraStorageState = CameraStorageState(),
    val manualFocus: AutoflyManualFocusState = AutoflyManualFocusState(),
    val exposure: AutoflyExposureState = AutoflyExposureState(),
    val storageLens: StorageLensState = StorageLensState()
) {
    /**
     * Computed on each read from focusMode, so it can't drift from it; UNKNOWN counts as not
     * manual.
     */
    val isManualFocus: Boolean get() = focusMode == AutoflyFocusMode.MANUAL
}
