/*
 * Replaces the stored templates with the given list, then deletes SI missions, and sets the shared
 * result to true only after both calls return without throwing.
 */
package com.dorsalix.icarus.core_sdk_architecture.mission

import com.dorsalix.icarus.core_models.local.mission.SmartInspectTemplate
import kotlin.jvm.internal.Ref

class SmartInspectsSafeLaunchWithRetryBody(
    val result: Ref.ObjectRef<Any?>,
    val repository: AutoflyMissionsRepository,
    val templates: List<SmartInspectTemplate>
) {
    suspend operator fun invoke() {
        repository.templatesDbUseCase.replaceTemplates(templates)
        repository.missionsDbUseCase.deleteSIMissions()
        result.element = true
    }
}
