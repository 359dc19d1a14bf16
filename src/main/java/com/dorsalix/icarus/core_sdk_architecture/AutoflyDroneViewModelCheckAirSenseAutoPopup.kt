/*
 * Launches a coroutine that shows the AirSense info popup for warning levels, reading a stored
 * preference and a session flag on the view model. Any exception in that coroutine goes to a
 * handler that drops it.
 */
package com.dorsalix.icarus.core_sdk_architecture

import androidx.lifecycle.viewModelScope
import com.dorsalix.icarus.core_models.local.AirSenseLevel
import com.dorsalix.icarus.core_models.local.screen.AutoflyScreenEvent

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch

fun AutoflyDroneViewModel.checkAirSenseAutoPopup(level: AirSenseLevel) {
    viewModelScope.launch(AutoflyDroneViewModelCheckAirSenseExceptionHandler(CoroutineExceptionHandler)) {
        showAirSenseAutoPopup(level)
    }
}

// Shows the AirSense info once per session for warning levels, unless disabled in settings.
private suspend fun AutoflyDroneViewModel.showAirSenseAutoPopup(level: AirSenseLevel) {
    // Levels ordered below WARNING_1 return before the store is read.
    if (level < AirSenseLevel.WARNING_1) return
    // A missing key counts as true, so the popup shows until the preference is stored as false.
    val show = dataStoreRepository.getBoolean("air_sense_show_auto_popup") ?: true
    if (airSenseAutoShownThisSession.not() && show) {
        // The flag is set before emitting, so later calls skip the popup.
        airSenseAutoShownThisSession = true
        emitEvent(
            AutoflyScreenEvent.Layout.ShowAirSenseInfo(
                state = state.value.topPanel.airSense
            )
        )
    }
}
