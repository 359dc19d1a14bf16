/*
 * Writes the megaphone auto-play choice to the data store in a coroutine launched on the given
 * scope, waits for it, and reports success through a reference cell shared with the caller.
 */
package com.dorsalix.icarus.feature_dji_sdk_v5.manager

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlin.jvm.internal.Ref

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class SaveAutoPlay(
    private val result: Ref.ObjectRef<Boolean?>,
    private val impl: MegaphoneContractV5Impl,
    private val autoPlay: Boolean,
) {
    suspend fun run(scope: CoroutineScope) {
        // The join at the end holds run until the write coroutine has ended.
        scope
            .launch(
                // Failures are swallowed; the result then keeps its previous value.
                object : AbstractCoroutineContextElement(CoroutineExceptionHandler),
                    CoroutineExceptionHandler {
                    override fun handleException(context: CoroutineContext, exception: Throwable) =
                        Unit
                },
            ) {
                impl.dataStoreRepository.setBoolean(
                    key = "megaphone_auto_play",
                    value = autoPlay,
                )
                // This runs only after setBoolean returns, so true in the cell marks a completed
                // write.
                result.element = true
            }.join()
    }
}
