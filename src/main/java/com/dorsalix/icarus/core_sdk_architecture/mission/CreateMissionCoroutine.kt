/*
 * Sends a mission, converted to a request body, to apiInterface.createMission and writes the
 * response into the caller's shared result holder.
 */
package com.dorsalix.icarus.core_sdk_architecture.mission

import com.dorsalix.icarus.core_models.rest.Mission
import com.dorsalix.icarus.core_models.rest.toMissionBody
import kotlin.jvm.internal.Ref

/**
 * Create mission coroutine
 */
internal suspend fun AutoflyMissionImportManager.createMissionCoroutine(
    result: Ref.ObjectRef<Any?>,
    it: Mission
) {
    result.element = apiInterface.createMission(
        it.toMissionBody()
    )
}
