/*
 * Launches the favorite-device save in the given scope with a do-nothing exception handler, then
 * suspends until that coroutine completes.
 */
package com.dorsalix.icarus.core_sdk_architecture

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.launch

internal class SaveFavoriteDeviceSafeLaunch(
    private val repository: DevicesRepository,
    private val deviceId: String
) {
    /**
     * join does not rethrow the body's failure, so callers cannot tell a failed save from a
     * successful one.
     */
    suspend operator fun invoke(scope: CoroutineScope) = scope.launch(
        // Failures are swallowed by an empty handler
        context = CoroutineExceptionHandler { _, _ -> },
        start = CoroutineStart.DEFAULT
    ) {
        SaveFavoriteDeviceSafeLaunchBody(repository, deviceId).execute()
    }.join()
}
