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
        // Only remoteVersionCodeDownloading is reset; remoteVersionCode and remoteApkDownloaded keep their earlier values because the
        // body never stored new ones.
        updater.state =
            updater.state.copy(
                remoteVersionCodeDownloading = false,
            )
    }
}
