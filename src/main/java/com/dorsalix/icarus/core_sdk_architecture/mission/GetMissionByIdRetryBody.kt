/*
 * Builds a suspend lambda that stores the API mission for id in result.
 */
package com.dorsalix.icarus.core_sdk_architecture.mission

import kotlin.jvm.internal.Ref

fun AutoflyMissionsRepository.getMissionByIdRetryBody(result: Ref.ObjectRef<Any?>, id: String) = suspend {
    result.element = apiInterface.getMissionById(id)
}
