/*
 * Same as retryBlock: the holder keeps its earlier value if the block throws.
 */
package com.dorsalix.icarus.core_common

import kotlin.jvm.internal.Ref

internal suspend inline fun <T> retryBlockWithCheck(result: Ref.ObjectRef<T?>, noinline executeBlock: suspend () -> T?) {
    result.element = executeBlock()
}
