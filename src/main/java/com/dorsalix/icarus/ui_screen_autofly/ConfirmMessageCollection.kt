/*
 * Turns confirmation messages from a flow into drone, streaming and mission actions for an autofly
 * fragment, but only while the owner's lifecycle is at least the given state. Collection runs in
 * the owner's lifecycle scope and is restarted each time that state is reached again. Upstream
 * errors are swallowed, and any message without a branch, null included, is ignored.
 */
package com.dorsalix.icarus.ui_screen_autofly

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle

import com.dorsalix.icarus.core_models.local.ConfirmMessage
import com.dorsalix.icarus.core_models.local.RemoteAccess

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch

internal fun BaseAutoflyFragment<*>.collectConfirmMessages(
    lifecycleOwner: LifecycleOwner,
    minActiveState: Lifecycle.State,
    flow: Flow<ConfirmMessage?>
) {
    lifecycleOwner.lifecycleScope.launch {
        // repeatOnLifecycle cancels this block when the owner falls below minActiveState and runs
        // it again when the owner returns, so the flow is collected anew each time.
        lifecycleOwner.repeatOnLifecycle(minActiveState) {
            // catch only sees failures raised upstream of it, so an exception thrown inside the
            // branches below still propagates out of collect.
            flow
                .catch { /** do nothing **/ }
                .collect { message ->
                    when (message) {
                        ConfirmMessage.CONFIRM_TAKE_OFF -> {
                            baseDroneViewModel.takeOff()
                        }

                        ConfirmMessage.CONFIRM_TAKE_OFF_WARNING -> {
                            simpleConfirmViewModel.dismissDialog()
                        }

                        ConfirmMessage.CONFIRM_LAND -> {
                            baseDroneViewModel.land()
                        }

                        ConfirmMessage.CONFIRM_LANDING_CANCEL -> {
                            baseDroneViewModel.cancelLand()
                        }

                        ConfirmMessage.CONFIRM_RETURN_HOME -> {
                            baseDroneViewModel.goHome()
                        }

                        ConfirmMessage.CONFIRM_CANCELING_RETURN_HOME -> {
                            // Cancelling a return home cancels any landing first and then the
                            // go-home itself; both calls run for this one message.
                            baseDroneViewModel.cancelLand()
                            baseDroneViewModel.cancelGoHome()
                        }

                        ConfirmMessage.CONFIRM_REMOTE_FULL_CONTROL -> {
                            streamingViewModel.onChangeRemoteAccessClick(RemoteAccess.FULL_CONTROL)
                        }

                        ConfirmMessage.CONFIRM_REMOTE_CAM_CONTROL -> {
                            streamingViewModel.onChangeRemoteAccessClick(RemoteAccess.CAMERA_CONTROL)
                        }

                        ConfirmMessage.CONFIRM_END_MISSION_START_NEW -> {
                            // Starting a new mission runs on the IO dispatcher, and collection
                            // waits until start returns before the next message is handled.
                            withContext(Dispatchers.IO) {
                                NewMissionStarter(this@collectConfirmMessages).start()
                            }
                        }

                        ConfirmMessage.CONFIRM_START_MISSION -> {
                            missionsViewModel.onStartMissionConfirmedSuspend()
                        }

                        ConfirmMessage.CONFIRM_END_MISSION -> {
                            missionsViewModel.stopMissionSuspend()
                        }

                        else -> {
                            /** do nothing **/
                        }
                    }
                }
        }
    }
}
