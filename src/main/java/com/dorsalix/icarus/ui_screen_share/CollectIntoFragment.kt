/*
 * Routes each ScreenShareSDKState from a flow onto a ScreenShareComposeFragment. UI and request
 * states are copied into its uiState, permission results update uiState and then call the matching
 * grant callback or denial launcher, and connection events and failures become toasts. Collection
 * runs in the caller's coroutine until the flow completes or is cancelled. The CoroutineScope
 * receiver lets it be called inside repeatOnLifecycle blocks such as the one in
 * collectWhileStarted.
 */
package com.dorsalix.icarus.ui_screen_share

import android.Manifest
import androidx.annotation.StringRes
import com.dorsalix.icarus.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch

internal suspend inline fun <T> CoroutineScope.collectIntoFragment(
    flow: Flow<T>,
    fragment: ScreenShareComposeFragment
) {
    // The empty catch swallows upstream exceptions, so a failing flow just completes and this
    // function returns without throwing.
    flow.catch { errors ->
    }.collect {
        // T is unconstrained, so values that are none of these ScreenShareSDKState subtypes match
        // no branch and are ignored.
        when (it) {
            is ScreenShareSDKState.UIState -> {
                // Each copy replaces the whole uiState, so the fields set here change together,
                // with the SDK's code becoming codeText.
                fragment.uiState = fragment.uiState.copy(
                    isStreaming = it.isStreaming,
                    isRecording = it.isRecording,
                    isFront = it.isFront,
                    isActive = it.isActive,
                    isCovering = it.isCovering,
                    statusMsgChip = it.statusMsgChip,
                    failureMsgChip = it.failureMsgChip,
                    codeText = it.code
                )
            }
            is ScreenShareSDKState.EventSDK -> {
                // Only CONNECTED produces a toast; every other SDK event state is ignored.
                when (it.state) {
                    ScreenShareSDK.State.CONNECTED -> fragment.showToast(R.string.label_connected)
                    else -> {
                    }
                }
            }
            is ScreenShareSDKState.Permission -> {
                // uiState is written before the callbacks below run, so they already see the new
                // permission and denied values.
                fragment.uiState = fragment.uiState.copy(
                    permission = it.permission,
                    denied = it.denied,
                )
                when (it.permission) {
                    ScreenShareSDK.Permission.MICROPHONE -> {
                        if (it.denied) {
                            // A denial hands RECORD_AUDIO to the fragment's onDeniedMicPermission
                            // launcher, while a grant calls onGrantedMicPermission directly.
                            fragment.onDeniedMicPermission.launch(Manifest.permission.RECORD_AUDIO)
                        } else {
                            fragment.onGrantedMicPermission()
                        }
                    }
                    ScreenShareSDK.Permission.CAMERA -> {
                        if (it.denied) {
                            fragment.onDeniedCamPermission.launch(Manifest.permission.CAMERA)
                        } else {
                            fragment.onGrantedCamPermission()
                        }
                    }
                }
            }
            is ScreenShareSDKState.RequestState -> {
                fragment.uiState = fragment.uiState.copy(
                    state = it.state,
                )
            }
            is ScreenShareSDKState.Connectivity -> {
                when (it.state) {
                    ScreenShareSDK.Connectivity.State.SDK_CONNECTED -> {
                        // Only SDK_CONNECTED shows a toast; the disconnected and insufficient
                        // states change nothing here.
                        fragment.showToast(R.string.label_sdk_connected)
                    }
                    ScreenShareSDK.Connectivity.State.SDK_DISCONNECTED,
                    ScreenShareSDK.Connectivity.State.SDK_INSUFFICIENT -> {
                    }
                }
            }
            is ScreenShareSDKState.Failure -> {
                // Maps each known failure to its message resource, for example TIME_OUT to
                // label_error_time_out; any other failure falls to R.string.empty.
                @StringRes val res: Int = when (it.failure) {
                    ScreenShareSDK.Failure.INSUFFICIENT_STORAGE -> R.string.label_error_insufficient_storage
                    ScreenShareSDK.Failure.START_ACTIVITY -> R.string.label_error_phone_activity
                    ScreenShareSDK.Failure.VIDEO_CAPTURE_STOPPED -> R.string.label_error_video_capture_stopped
                    ScreenShareSDK.Failure.INTERRUPTED_SERVICE -> R.string.label_error_interrupted_service
                    ScreenShareSDK.Failure.CLIENT_ERROR -> R.string.label_error_client_error
                    ScreenShareSDK.Failure.SERVER_ERROR -> R.string.label_error_server_error
                    ScreenShareSDK.Failure.TIME_OUT -> R.string.label_error_time_out
                    ScreenShareSDK.Failure.OVERLAY_PERMISSION -> R.string.label_error_overlay_permission
                    ScreenShareSDK.Failure.CANNOT_START -> R.string.label_error_cannot_start
                    ScreenShareSDK.Failure.MISSING_TOKEN -> R.string.label_error_missing_token
                    ScreenShareSDK.Failure.MISSING_HOST -> R.string.label_error_missing_host
                    ScreenShareSDK.Failure.MISSING_PORT -> R.string.label_error_missing_port
                    ScreenShareSDK.Failure.WRONG_TOKEN -> R.string.label_error_wrong_token
                    ScreenShareSDK.Failure.MISSING_CODE -> R.string.label_error_missing_code
                    ScreenShareSDK.Failure.INTERNAL_SDK -> R.string.label_error_internal_sdk
                    ScreenShareSDK.Failure.UNFORESEEN -> R.string.label_error_unforeseen
                    else -> R.string.empty
                }
                // Zero is not a valid resource id, so only a nonzero id reaches showToast.
                if (res != 0) {
                    fragment.showToast(res)
                }
            }
        }
    }
}
