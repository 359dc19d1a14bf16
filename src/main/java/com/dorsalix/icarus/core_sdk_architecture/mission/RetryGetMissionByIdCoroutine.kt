/*
 * Fetches a mission by id from apiInterface rather than the database and stores the response in
 * result.
 */
package com.dorsalix.icarus.core_sdk_architecture.mission

import kotlin.jvm.internal.Ref

/**
 * Retry get mission coroutine
 */
internal suspend fun AutoflyMissionImportManager.retryGetMissionByIdCoroutine(
    result: Ref.ObjectRef<Any?>,
    missionId: String
) {
    result.element = apiInterface.getMissionById(
        missionId
    )
}
