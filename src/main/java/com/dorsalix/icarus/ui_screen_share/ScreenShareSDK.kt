package com.dorsalix.icarus.ui_screen_share

/**
 * The names of the screen-share SDK's states, permissions, connectivity and failures that
 * collectIntoFragment routes to the screen. No SDK is bundled: the screen streams through
 * AutoflyBaseStreamManager, and these values reach the screen only as ScreenShareSDKState.
 */
object ScreenShareSDK {
    enum class State { CONNECTING, CONNECTED, DISCONNECTED }

    enum class Permission { MICROPHONE, CAMERA }

    object Connectivity {
        enum class State { SDK_CONNECTED, SDK_DISCONNECTED, SDK_INSUFFICIENT }
    }

    enum class Failure {
        INSUFFICIENT_STORAGE,
        START_ACTIVITY,
        VIDEO_CAPTURE_STOPPED,
        INTERRUPTED_SERVICE,
        CLIENT_ERROR,
        SERVER_ERROR,
        TIME_OUT,
        OVERLAY_PERMISSION,
        CANNOT_START,
        MISSING_TOKEN,
        MISSING_HOST,
        MISSING_PORT,
        WRONG_TOKEN,
        MISSING_CODE,
        INTERNAL_SDK,
        UNFORESEEN,
    }
}
