package com.dorsalix.icarus.core_sdk_architecture.mission

import kotlin.jvm.internal.Ref

/**
 * Get mission by id from the database coroutine
 */
internal suspend fun AutoflyMissionImportManager.getMissionByIdCoroutine(
    result: Ref.ObjectRef<Any?>,
    missionId: String
) {
    // The result is set only after the database lookup succeeds; a failed lookup leaves the result
    // unchanged.
    result.element = missionsDbUseCase.getMission(missionId)
}
