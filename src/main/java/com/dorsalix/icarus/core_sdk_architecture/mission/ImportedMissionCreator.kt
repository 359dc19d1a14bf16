/*
 * Sends an imported mission to the API's create call and hands the reply back through a shared
 * reference instead of a return value.
 */
package com.dorsalix.icarus.core_sdk_architecture.mission

import com.dorsalix.icarus.core_models.rest.Mission
import com.dorsalix.icarus.core_models.rest.toMissionBody
import kotlin.jvm.internal.Ref

internal class ImportedMissionCreator(
    private val result: Ref.ObjectRef<Any?>,
    private val manager: AutoflyMissionImportManager,
    private val importedMission: Mission
) {
    suspend fun create() {
        // If createMission throws, the assignment never runs and result keeps its earlier value.
        result.element = manager.apiInterface.createMission(
            importedMission.toMissionBody()
        )
    }
}
