/*
 * Fetches impl's payload index in a launched coroutine and writes it into the caller's shared ref,
 * suspending until that coroutine finishes so the value is in place on return.
 */
package com.dorsalix.icarus.feature_dji_sdk_v5.manager

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal suspend fun CoroutineScope.updateStatePayloadIndexLauncher(result: Ref.ObjectRef<Any?>, impl: MegaphoneContractV5Impl) {
  launch(object : AbstractCoroutineContextElement(CoroutineExceptionHandler.Key),
    CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
      // no-op
    }
  }) {
    // If getPayloadIndex throws, this write is skipped and result.element keeps its prior value.
    result.element = impl.getPayloadIndex().getOrNull()
  }.join() // suspends until the launched job has finished
}
