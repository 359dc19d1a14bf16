/*
 * Runs the suspending block and stores its value, possibly null, in the shared holder.
 */
package com.dorsalix.icarus.core_common

import kotlin.jvm.internal.Ref

internal suspend inline fun <T> retryBlock(result: Ref.ObjectRef<T?>, noinline executeBlock: suspend () -> T?) {
    result.element = executeBlock()
}
