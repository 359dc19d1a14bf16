package com.dorsalix.icarus.core_sdk_architecture

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

/** Clears the checking flag when loading the actual version fails. */
class LoadActualVersionExceptionHandler(
    private val updater: AutoflyUpdater,
) : AbstractCoroutineContextElement(CoroutineExceptionHandler),
    CoroutineExceptionHandler {
    override fun handleException(
        context: CoroutineContext,
        exception: Throwable,
    ) {
        // Only checking is reset; latestVersion and apkReady keep their earlier values because the
        // body never stored new ones.
        updater.state =
            updater.state.copy(
                checking = false,
            )
    }
}
