/*
 * Builds a suspend lambda that stores the database mission for id in result.
 */
package com.dorsalix.icarus.core_sdk_architecture.mission

import kotlin.jvm.internal.Ref

fun AutoflyMissionsRepository.getMissionByIdLaunchBody(result: Ref.ObjectRef<Any?>, id: String) = suspend {
    result.element = missionsDbUseCase.getMission(id)
}
