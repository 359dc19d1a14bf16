/*
 * Runs one attempt to read the cached user from the data store and writes it into a reference
 * shared with its exception handler.
 */
package com.dorsalix.icarus.core_streaming

import com.dorsalix.icarus.core_common.extensions.cachedUser

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class StreamUserRetryLauncher(private val result: Ref.ObjectRef<Any?>, private val i: Int) {
        suspend operator fun AutoflyBaseStreamManager.invoke(scope: CoroutineScope) {
                val onDestroyHandler = OnDestroyRetryExceptionHandler(result, i) // resets the result to null when the lookup fails
                // join keeps invoke suspended until the lookup has ended, so the caller reads
                // result only after this attempt.
                scope.launch(onDestroyHandler) {
                        result.element = dataStoreRepository.cachedUser()
                }.join()
        }
}
