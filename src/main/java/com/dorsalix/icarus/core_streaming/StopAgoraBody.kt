/*
 * Stops agoraClient's stream and stores its return in result; result becomes null when the manager
 * has no agoraClient.
 */
package com.dorsalix.icarus.core_streaming

import kotlin.jvm.internal.Ref

internal suspend fun stopAgoraBody(
    result: Ref.ObjectRef<Unit?>,
    manager: AutoflyBaseStreamManager
): Unit {
    result.element = manager.agoraClient?.stopStreaming()
}
