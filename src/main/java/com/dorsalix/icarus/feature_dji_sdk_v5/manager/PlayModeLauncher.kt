/*
 * Runs the play-mode fetch in a coroutine launched in the given scope, with a handler that
 * swallows its errors, and suspends until that coroutine ends.
 */
package com.dorsalix.icarus.feature_dji_sdk_v5.manager

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class PlayModeLauncher(
    private val result: Ref.ObjectRef<Any?>,
    private val impl: MegaphoneContractV5Impl
) {
    suspend fun run(scope: CoroutineScope) {
        // A new handler is made on each call, and it only covers this one launch.
        val handler = PlayModeExceptionHandler(CoroutineExceptionHandler.Key)
        val job = scope.launch(handler) {
            PlayModeFetcher(result, impl).run()
        }
        // The join keeps run from returning before the fetch has finished; if the fetch threw,
        // result keeps whatever value it held before.
        job.join()
    }
}
