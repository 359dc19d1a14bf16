/*
 * Awaits executeBlock in the caller's coroutine and stores its return value in result.element, so
 * any exception propagates.
 */
package com.dorsalix.icarus.core_common

import kotlin.jvm.internal.Ref

suspend fun safeLaunchOrNullBlock(result: Ref.ObjectRef<Any?>, executeBlock: suspend () -> Any?) {
    result.element = executeBlock()
}
