package com.dorsalix.icarus.core_sdk_architecture

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import timber.log.Timber

/** Logs a failed install step and clears the installing flag, so the install can be retried. */
class InstallUpdateRcExceptionHandler(
    private val updater: AutoflyUpdater,
) : AbstractCoroutineContextElement(CoroutineExceptionHandler),
    CoroutineExceptionHandler {
    override fun handleException(
        context: CoroutineContext,
        exception: Throwable,
    ) {
        Timber.tag(AutoflyUpdater.TAG).e(exception, "installUpdateRC failed")
        updater.state = updater.state.copy(isInstallingUpdate = false)
    }
}
