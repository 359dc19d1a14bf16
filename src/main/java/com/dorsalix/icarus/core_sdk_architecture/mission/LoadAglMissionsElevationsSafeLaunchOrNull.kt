/*
 * Fetches one page of missions whose height mode is above ground level, in a child coroutine the
 * caller waits on, and stores that page in the shared result reference.
 */
package com.dorsalix.icarus.core_sdk_architecture.mission

import com.dorsalix.icarus.core_models.rest.MissionHeightMode
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class LoadAglMissionsElevationsSafeLaunchOrNull(
    private val result: Ref.ObjectRef<Any?>,
    private val repository: AutoflyMissionsRepository,
    private val pageSize: Int,
    private val offset: Ref.IntRef
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        // Failures are swallowed by the handler, leaving result unchanged.
        scope.launch(CoroutineExceptionHandler{_,_->}) {
            // offset is read when the query runs, not when this object is built, so a caller can
            // advance offset.element between calls to page through, e.g. pageSize 20 with offsets
            // 0, 20, 40.
            result.element = repository.missionsDbUseCase.getMissionsByHeightMode(
                MissionHeightMode.ABOVE_GROUND_LEVEL,
                pageSize,
                offset.element
            )
        }.join()
    }
}
