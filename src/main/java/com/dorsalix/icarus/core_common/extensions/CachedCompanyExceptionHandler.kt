/*
 * Coroutine context element registered under the key passed in; its exception callback has an
 * empty body, so reported exceptions go no further.
 */
package com.dorsalix.icarus.core_common.extensions

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler

class CachedCompanyExceptionHandler(key: CoroutineExceptionHandler.Key) :
    AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {}
}
