/*
 * Stops whipClient's stream and stores its return in result; result becomes null when the manager
 * has no whipClient.
 */
package com.dorsalix.icarus.core_streaming

import kotlin.jvm.internal.Ref

internal suspend fun stopWhipBody(
    result: Ref.ObjectRef<Unit?>,
    manager: AutoflyBaseStreamManager
): Unit {
    result.element = manager.whipClient?.stopStreaming()
}
