/*
 * Stops whipClient directly, storing its stopStreaming result, or null when there is no client.
 */
package com.dorsalix.icarus.core_streaming

import kotlin.jvm.internal.Ref

private suspend fun stopStreamWhip(
    result: Ref.ObjectRef<Any?>,
    manager: AutoflyBaseStreamManager
) {
    result.element = manager.whipClient?.let {
        it.stopStreaming()
    }
}
