/*
 * When a coroutine fails, it replaces the manager's list-model flow with one error item built from
 * the manager's context.
 */
package com.dorsalix.icarus.core_sdk_architecture.media

import com.dorsalix.icarus.core_sdk_architecture.media.util.MediaUtils
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.flow.update

class PostListModelsExceptionHandler(private val manager: AutoflyMediaManager<*>) : CoroutineExceptionHandler, AbstractCoroutineContextElement(key = CoroutineExceptionHandler) {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // update replaces the whole list, so earlier items are dropped rather than kept beside the
        // error item.
        manager._listModelsFlow.update { mutableListOf(MediaUtils.errorItem(manager.context)) }
    }
}
