package com.dorsalix.icarus.core_sdk_architecture.mission

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class AutoflyBaseMissionsManagerUpdateFavoriteSIMissionsSafeLaunch(
    private val manager: AutoflyBaseMissionsManager,
    private val json: String?
) {
    // Runs the update in a child job whose failures are swallowed, then waits for it.
    suspend fun execute(scope: CoroutineScope) {
        val exceptionHandler =
            UpdateFavoriteSIMissionsExceptionHandler()
        // join() waits until the child job completes or fails and does not rethrow its exception,
        // so execution continues afterwards.
        scope.launch(context = exceptionHandler) {
            UpdateFavoriteSIMissionsBody(manager, json)()
        }.join()
    }
}
