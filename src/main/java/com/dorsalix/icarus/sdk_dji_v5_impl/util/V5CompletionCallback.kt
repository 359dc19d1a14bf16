package com.dorsalix.icarus.sdk_dji_v5_impl.util

import dji.v5.common.callback.CommonCallbacks
import dji.v5.common.error.IDJIError

/**
 * Adapts `CommonCallbacks.CompletionCallback` to a function: success passes `null`,
 * failure passes the error.
 */
class V5CompletionCallback(
    val callback: (IDJIError?) -> Unit,
) : CommonCallbacks.CompletionCallback {
    /**
     * A null error means success, so receivers must treat only a non-null error as failure.
     */
    override fun onSuccess() = callback(null)
    override fun onFailure(error: IDJIError) = callback(error)
}
