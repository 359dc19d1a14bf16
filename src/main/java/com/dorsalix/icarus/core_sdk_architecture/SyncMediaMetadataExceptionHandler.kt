/*
 * Exception handler for the sync launch: when the sync coroutine fails uncaught, it resets
 * manager.isSyncInProgress so a later sync call is not turned away.
 */
package com.dorsalix.icarus.core_sdk_architecture

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

class SyncMediaMetadataExceptionHandler(
    key: CoroutineExceptionHandler.Key,
    private val manager: AutoflyMediaMetadataSyncManager
) : AbstractCoroutineContextElement(key),
    CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        manager.isSyncInProgress = false
    }
}
