package com.dorsalix.icarus.core_sdk_architecture

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineExceptionHandler

// Marks the climb as failed when the launched coroutine throws.
internal fun goUpForExceptionHandler(
    result: Ref.ObjectRef<Boolean?>,
): CoroutineExceptionHandler = CoroutineExceptionHandler { _, _ ->
    result.element = false
}
