/*
 * Loads one lite mission by id into result: invoke launches the repository's body in the caller's
 * scope under the repository's handler, then joins so the caller reads result only afterwards.
 */
package com.dorsalix.icarus.core_sdk_architecture.mission

import com.dorsalix.icarus.core_models.local.mission.db_models.MissionLite
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref

internal class MissionByIdLiteLauncher(
    private val result: Ref.ObjectRef<MissionLite?>,
    private val repository: AutoflyMissionsRepository,
    private val id: String?
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        scope
            .launch(repository.getMissionByIdLiteExceptionHandler()) {
                // A null id launches an empty job and leaves result as it was.
                @Suppress("UNCHECKED_CAST")
                if (id != null) repository.getMissionByIdLiteBody(result as Ref.ObjectRef<Any?>, id)()
            }.join()
    }
}
