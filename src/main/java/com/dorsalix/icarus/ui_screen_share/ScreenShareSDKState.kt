/*
 * A sealed hierarchy with one subclass per kind of session update, so a when over a
 * ScreenShareSDKState can cover every case without an else branch.
 */
package com.dorsalix.icarus.ui_screen_share

/**
 * One update of the screen-share session, as collectIntoFragment takes it apart.
 */
sealed class ScreenShareSDKState {
    /**
     * Only this subclass carries screen fields; both chip texts may be null, while code is never
     * null.
     */
    data class UIState(
        val isStreaming: Boolean,
        val isRecording: Boolean,
        val isFront: Boolean,
        val isActive: Boolean,
        val isCovering: Boolean,
        val statusMsgChip: String?,
        val failureMsgChip: String?,
        val code: String,
    ) : ScreenShareSDKState()

    data class EventSDK(val state: ScreenShareSDK.State) : ScreenShareSDKState()

    data class Permission(val permission: ScreenShareSDK.Permission, val denied: Boolean) : ScreenShareSDKState()

    /**
     * RequestState carries the same ScreenShareSDK.State as EventSDK, so only the subclass tells
     * the two apart.
     */
    data class RequestState(val state: ScreenShareSDK.State) : ScreenShareSDKState()

    data class Connectivity(val state: ScreenShareSDK.Connectivity.State) : ScreenShareSDKState()

    data class Failure(val failure: ScreenShareSDK.Failure) : ScreenShareSDKState()
}
