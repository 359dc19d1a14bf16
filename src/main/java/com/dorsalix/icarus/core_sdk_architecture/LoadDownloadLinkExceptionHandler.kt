package com.dorsalix.icarus.core_sdk_architecture

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

/** Clears the downloading flag when loading the download link fails. */
class LoadDownloadLinkExceptionHandler(
    private val updater: AutoflyUpdater,
) : AbstractCoroutineContextElement(CoroutineExceptionHandler),
    CoroutineExceptionHandler {
    override fun handleException(
        context: CoroutineContext,
        exception: Throwable,
    ) {
        // remoteDownloadLink keeps its earlier value on failure; only its fetch flag is cleared, as the
        // body does on success.
        updater.state = updater.state.copy(remoteDownloadLinkDownloading = false)
    }
}
