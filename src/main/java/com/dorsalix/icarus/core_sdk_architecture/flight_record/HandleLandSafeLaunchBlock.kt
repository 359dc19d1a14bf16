/*
 * Reads the stored last take-off time into a shared reference cell. invoke launches a child
 * coroutine in the receiver scope and joins it, so the caller can read the cell once invoke
 * returns.
 */
package com.dorsalix.icarus.core_sdk_architecture.flight_record

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class HandleLandSafeLaunchBlock(private val result: Ref.ObjectRef<Any?>, private val impl: AutoflyFlightRecordManagerImpl) {
    suspend fun CoroutineScope.invoke() {
        launch(
            CoroutineExceptionHandler { _, _ ->
                /* Errors are ignored; result.element keeps its previous value. */
            }
        ) {
            // A null read is stored as null, replacing any earlier value in the cell.
            val lastTakeOffTime =  impl.dataStoreRepository.getLong("last_take_off_time")
            result.element = lastTakeOffTime
        }.join()
    }

}
