/*
 * Builds a suspend lambda that looks up a lite mission by id and stores it in result.
 */
package com.dorsalix.icarus.core_sdk_architecture.mission

import com.dorsalix.icarus.core_common.extensions.asMissionLite
import kotlin.jvm.internal.Ref

fun AutoflyMissionsRepository.getMissionByIdLiteBody(result: Ref.ObjectRef<Any?>, id: String) = suspend {
    val missionLite = missionsDbUseCase.getMissionLite(id)
    if (missionLite != null) result.element = missionLite
    else {
        // Fall back to a stored template with the same id
        val template = templatesDbUseCase.getTemplate(id)
        // Result is null only when neither a mission nor a template matches the id.
        result.element =
            if (template != null) template.asMissionLite()
            else null
    }
}
