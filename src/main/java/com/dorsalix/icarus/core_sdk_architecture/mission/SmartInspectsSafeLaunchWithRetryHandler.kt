package com.dorsalix.icarus.core_sdk_architecture.mission

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlin.jvm.internal.Ref

/**
 * Any exception from the body overwrites result with false, even if the first step already
 * succeeded.
 */
class SmartInspectsSafeLaunchWithRetryHandler(
    key: CoroutineExceptionHandler.Key,
    val result: Ref.ObjectRef<Any?>,
    val index: Int
) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    // A failed attempt is reported as false so the caller can retry
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        result.element = false
        return
    }
}
