/*
 * Loads one template by id from the repository's templates use case in a child coroutine and waits
 * for it, handing the template back through the shared result reference.
 */
package com.dorsalix.icarus.core_sdk_architecture.mission

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class GetSmartInspectTemplateSafeLaunchOrNull(
    private val result: Ref.ObjectRef<Any?>,
    private val repository: AutoflyMissionsRepository,
    private val id: String
) {

    suspend operator fun invoke(scope: CoroutineScope) {
        // Failures are swallowed by the handler, leaving result unchanged.
        scope.launch(CoroutineExceptionHandler{_,_->}) {
            result.element = repository.templatesDbUseCase.getTemplate(id)
        }.join()
    }
}
