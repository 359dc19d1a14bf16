/*
 * Replaces the stored SI missions with the given list and records success in the shared result
 * holder.
 */
package com.dorsalix.icarus.core_sdk_architecture.mission

import com.dorsalix.icarus.core_models.rest.Mission
import kotlin.jvm.internal.Ref

internal suspend inline fun updateSICachedMissionsBody(
    result: Ref.ObjectRef<Unit?>,
    repository: AutoflyMissionsRepository,
    missions: List<Mission>,
) {
    repository.missionsDbUseCase.apply {
        deleteSIMissions()
        saveMissions(missions)
    }
    // Reached only if deleting and saving both return without throwing.
    result.element = Unit
}
