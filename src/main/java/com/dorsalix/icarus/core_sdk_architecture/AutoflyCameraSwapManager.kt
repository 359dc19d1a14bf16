/*
 * Contract for switching the camera video stream source, with an optional callback that receives a
 * Boolean result.
 */
package com.dorsalix.icarus.core_sdk_architecture

import com.dorsalix.icarus.core_common.BaseManager
import com.dorsalix.icarus.core_models.local.AutoflyCameraVideoStreamSource

abstract class AutoflyCameraSwapManager : BaseManager() {

    abstract fun setVideoSource(
        videoSource: AutoflyCameraVideoStreamSource,
        callback: ((Boolean) -> Unit)? = null
    )
}
