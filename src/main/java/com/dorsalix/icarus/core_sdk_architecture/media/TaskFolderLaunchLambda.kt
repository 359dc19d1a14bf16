/*
 * Links a task to its created folder by calling taskLibraryItemId in a coroutine launched in
 * taskScope. The outcome goes through the shared result reference: it becomes Unit after the call
 * returns, or null if the exception handler is invoked.
 */
package com.dorsalix.icarus.core_sdk_architecture.media

import com.dorsalix.icarus.core_models.rest.CreateFolderResponse
import com.dorsalix.icarus.core_models.rest.LibraryItemIdBody
import com.dorsalix.icarus.core_sdk_architecture.mission.history.BladeInspectionTarget
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class TaskFolderLaunchLambda(
    private val result :Ref.ObjectRef<Unit>,
    private val i :Int,
    private val manager :AutoflyUploadMediaManager,
    private val target :BladeInspectionTarget,
    private val taskFolderResponse :CreateFolderResponse,
) {
    suspend operator fun invoke(taskScope :CoroutineScope) {
        val handler = object :CoroutineExceptionHandler, AbstractCoroutineContextElement(
            CoroutineExceptionHandler) {
            override fun handleException(context :CoroutineContext, exception :Throwable) {
                result.element = null
            }
        }

        // join suspends until the launched job completes, so the caller reads result only after
        // this coroutine has finished.
        taskScope.launch(handler) {
            manager.apiInterface.taskLibraryItemId(target.taskId, LibraryItemIdBody(taskFolderResponse.id))
            // This is reached only when taskLibraryItemId returns without throwing.
            result.element = Unit
        }.join()
    }

}
