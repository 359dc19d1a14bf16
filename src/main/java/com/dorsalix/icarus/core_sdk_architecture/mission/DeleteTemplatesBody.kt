/*
 * Deletes templates through the repository's templates use case, then writes Unit into the shared
 * result; if the delete throws, result keeps its earlier value.
 */
package com.dorsalix.icarus.core_sdk_architecture.mission

import kotlin.jvm.internal.Ref

class DeleteTemplatesBody(
    val result: Ref.ObjectRef<Any?>,
    val repository: AutoflyMissionsRepository
) {
    suspend operator fun invoke() {
        repository.templatesDbUseCase.deleteTemplates()
        result.element = Unit
    }
}
