/*
 * Loads the megaphone auto-play flag from the data store into a reference cell shared with the
 * caller, running the read in a coroutine launched on the given scope.
 */
package com.dorsalix.icarus.feature_dji_sdk_v5.manager

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlin.jvm.internal.Ref

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class LoadAutoPlay(
    private val result: Ref.ObjectRef<Boolean?>,
    private val impl: MegaphoneContractV5Impl,
) {
    /**
     * Suspends until the launched read completes, so result is set before the caller reads it.
     */
    suspend fun run(scope: CoroutineScope) {
        scope.launch(
            // Failures are swallowed; the result then keeps its previous value.
            object : AbstractCoroutineContextElement(CoroutineExceptionHandler),
                CoroutineExceptionHandler {
                override fun handleException(context: CoroutineContext, exception: Throwable) =
                    Unit
            },
        ) {
            // A missing stored value defaults to true, which enables auto-play.
            result.element = impl.dataStoreRepository.getBoolean(key = "megaphone_auto_play") ?: true
        }.join()
    }
}
