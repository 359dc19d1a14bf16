/*
 * Writes agoraClient's stopStreaming return value into the shared ref, or null when agoraClient is
 * null.
 */
package com.dorsalix.icarus.core_streaming

import kotlin.jvm.internal.Ref

class AgoraStopBlock(
    private val result: Ref.ObjectRef<Any?>,
    private val manager: AutoflyBaseStreamManager,
) {
    suspend fun stop() {
        result.element = manager.agoraClient?.stopStreaming()
    }
}
