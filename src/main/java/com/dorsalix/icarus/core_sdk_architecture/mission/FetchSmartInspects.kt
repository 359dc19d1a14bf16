/*
 * Fetches up to 100 missions with the "smart-inspect" filter into result, which is left null when
 * the call returns null.
 */
package com.dorsalix.icarus.core_sdk_architecture.mission

import com.dorsalix.icarus.core_models.rest.Mission
import kotlin.jvm.internal.Ref

suspend fun fetchSmartInspects(
    result: Ref.ObjectRef<List<Mission>?>,
    repository: AutoflyMissionsRepository
) {
    result.element = repository.apiInterface.getMissions(limit = 100, filter = "smart-inspect")?.items
}
