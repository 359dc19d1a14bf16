/*
 * Stops nativeClient's stream and writes its return into the shared result; a missing nativeClient
 * leaves result null.
 */
package com.dorsalix.icarus.core_streaming

import kotlin.jvm.internal.Ref

internal suspend fun stopNativeBody(
    result: Ref.ObjectRef<Unit?>,
    manager: AutoflyBaseStreamManager
): Unit {
    result.element = manager.nativeClient?.stopStreaming()
}
