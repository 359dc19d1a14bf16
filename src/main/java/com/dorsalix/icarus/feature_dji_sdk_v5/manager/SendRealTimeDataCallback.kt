/*
 * Completion callback for sending a real-time audio chunk that resumes nothing and only logs the
 * outcome, keeping the chunk just to report its byte count.
 */
package com.dorsalix.icarus.feature_dji_sdk_v5.manager

import dji.v5.common.callback.CommonCallbacks
import dji.v5.common.error.IDJIError
import timber.log.Timber

class SendRealTimeDataCallback(private val data: ByteArray): CommonCallbacks.CompletionCallback {
    override fun onSuccess() {
        Timber.tag("MegaphoneContract").i("send real time data success ${data.size}")
    }

    override fun onFailure(error: IDJIError) {
        Timber.tag("MegaphoneContract").e("send real time data failed: ${error.description()}")
    }
}
