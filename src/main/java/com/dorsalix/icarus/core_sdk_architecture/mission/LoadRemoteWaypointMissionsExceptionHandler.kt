/*
 * Coroutine exception handler that only logs failures of remote waypoint mission loading under the
 * repository's tag; its context key is supplied by the caller rather than fixed.
 */
package com.dorsalix.icarus.core_sdk_architecture.mission

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import timber.log.Timber

@Suppress("unused")
class LoadRemoteWaypointMissionsExceptionHandler(
    key: CoroutineExceptionHandler.Key,
) :
    AbstractCoroutineContextElement(key),
    CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        Timber.tag(AutoflyMissionsRepository.TAG).e("loadRemoteWaypointMissions error $exception")
    }
}
