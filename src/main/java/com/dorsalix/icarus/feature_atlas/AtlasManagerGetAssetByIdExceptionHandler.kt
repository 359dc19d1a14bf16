/*
 * Coroutine exception handler whose handleException does nothing, so failures that reach it are
 * neither logged nor rethrown, and any value the failing coroutine was meant to fill keeps its
 * earlier state.
 */
package com.dorsalix.icarus.feature_atlas

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

internal class AtlasManagerGetAssetByIdExceptionHandler(key: CoroutineExceptionHandler.Key) :
    AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // Exceptions are swallowed; the result stays null
    }
}
