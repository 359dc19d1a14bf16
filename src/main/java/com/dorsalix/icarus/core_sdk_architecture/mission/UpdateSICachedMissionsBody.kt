package com.dorsalix.icarus.core_sdk_architecture.mission

import kotlin.jvm.internal.Ref

internal suspend inline fun updateSICachedMissionsBody(
    result: Ref.ObjectRef<Unit?>,
    repository: AutoflyMissionsRepository,
    missions: List<Any>,
) {
    repository.missionsDbUseCase.apply {
        deleteSIMissions()
        saveMissions(missions)
    }
    // Reached only if both the delete and the save return without throwing.
    result.element = Unit
}
