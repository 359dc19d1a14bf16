/*
 * Adapts an SDK completion callback to a single lambda that receives null on success and the error
 * on failure.
 */
package com.dorsalix.icarus.feature_dji_sdk_v5.extensions

import dji.v5.common.callback.CommonCallbacks
import dji.v5.common.error.IDJIError

class V5CompletionCallback(val callback: (error: IDJIError?) -> Unit) : CommonCallbacks.CompletionCallback {
    override fun onSuccess() {
        callback(null)
    }

    override fun onFailure(error: IDJIError) {
        callback(error)
    }
}
