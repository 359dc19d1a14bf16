/*
 * Writes whipClient's stopStreaming return value into the shared ref, or null when whipClient is
 * null.
 */
package com.dorsalix.icarus.core_streaming

import kotlin.jvm.internal.Ref

class WhipStopBlock(
    private val result: Ref.ObjectRef<Any?>,
    private val manager: AutoflyBaseStreamManager,
) {
    suspend fun stop() {
        result.element = manager.whipClient?.stopStreaming()
    }
}
