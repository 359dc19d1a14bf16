/*
 * Stores executeCloseBoxRequest's return value unchanged in the caller's ref; exceptions
 * propagate.
 */
package com.dorsalix.icarus.core_sdk_architecture

import kotlin.jvm.internal.Ref

suspend fun AutostartExecutor.requestCloseBox(result: Ref.ObjectRef<Any?>) {
    result.element = executeCloseBoxRequest()
}
