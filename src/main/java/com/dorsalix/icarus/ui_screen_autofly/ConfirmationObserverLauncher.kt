/*
 * Watches a Boolean confirmation flow while the owner's lifecycle is at least the given state, and
 * turns each true value into a fragment event. The event depends on the confirm dialog's type,
 * read when each value arrives: calibration navigates to compass calibration, and not-safe-to-fly
 * confirms take-off. False values do nothing.
 */
package com.dorsalix.icarus.ui_screen_autofly

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import com.dorsalix.icarus.ui_dialogs.ConfirmDialogViewModel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch

class ConfirmationObserverLauncher(
    private val owner: LifecycleOwner,
    private val state: Lifecycle.State,
    private val flow: Flow<Boolean>,
    private val fragment: BaseAutoflyFragment<*>,
) {
    suspend fun launch() {
        // repeatOnLifecycle suspends until the owner is destroyed. It restarts collection each
        // time the state is reached again and cancels it when the lifecycle drops below that
        // state, so the calling coroutine stays suspended.
        owner.repeatOnLifecycle(state) {
            // The empty catch ends collection for the current lifecycle cycle on an upstream
            // error, without passing the error to the caller.
            flow
                .catch { }
                .collect { cTakeOff ->
                    if (cTakeOff) {
                        when (fragment.simpleConfirmViewModel.type) {
                            ConfirmDialogViewModel.ConfirmDialogType.CALIBRATION -> {
                                fragment.handleEvent(
                                    BaseAutoflyFragment.EventWithParam(
                                        BaseAutoflyFragment.Event.NAVIGATE_COMPASS_CALIBRATION
                                    )
                                )
                            }

                            ConfirmDialogViewModel.ConfirmDialogType.NOT_SAFE_TO_FLY -> {
                                fragment.handleEvent(
                                    BaseAutoflyFragment.EventWithParam(
                                        BaseAutoflyFragment.Event.CONFIRM_TAKE_OFF
                                    )
                                )
                            }
                        }
                    }
                }
        }
    }
}
