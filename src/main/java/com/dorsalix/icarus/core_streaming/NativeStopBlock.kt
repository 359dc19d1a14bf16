/*
 * Writes nativeClient's stopStreaming return value into the shared ref, or null when nativeClient
 * is null.
 */
package com.dorsalix.icarus.core_streaming

import kotlin.jvm.internal.Ref

class NativeStopBlock(
    private val result: Ref.ObjectRef<Any?>,
    private val manager: AutoflyBaseStreamManager,
) {
    suspend fun stop() {
        result.element = manager.nativeClient?.stopStreaming()
    }
}
