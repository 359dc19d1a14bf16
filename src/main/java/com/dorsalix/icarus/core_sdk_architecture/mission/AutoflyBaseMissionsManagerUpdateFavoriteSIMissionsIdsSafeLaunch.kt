package com.dorsalix.icarus.core_sdk_architecture.mission

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class AutoflyBaseMissionsManagerUpdateFavoriteSIMissionsIdsSafeLaunch(
    private val manager: AutoflyBaseMissionsManager,
    private val teamId: String,
    private val ids: List<String>
) {
    // Runs the update in a child job whose failures are swallowed, then waits for it.
    suspend fun execute(scope: CoroutineScope) {
        val exceptionHandler =
            AutoflyBaseMissionsManagerUpdateFavoriteSIMissionsIdsExceptionHandler()
        // join() suspends until the body finishes or fails; a failure is not rethrown here, so the
        // caller carries on regardless.
        scope.launch(context = exceptionHandler) {
            AutoflyBaseMissionsManagerUpdateFavoriteSIMissionsIdsBody(manager, teamId, ids).execute()
        }.join()
    }
}
