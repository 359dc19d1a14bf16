/*
 * Supplies an exception handler for the feature-collection launch that discards every exception,
 * so a failed child leaves its result reference untouched.
 */
package com.dorsalix.icarus.feature_atlas

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * Because it is keyed by CoroutineExceptionHandler.Key, the coroutine context finds it as its
 * handler.
 */
internal class GetAssetFeatureCollectionExceptionHandler(key: CoroutineExceptionHandler.Key) :
    AbstractCoroutineContextElement(key),
    CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // Exceptions are ignored; the result stays unset
    }
}
