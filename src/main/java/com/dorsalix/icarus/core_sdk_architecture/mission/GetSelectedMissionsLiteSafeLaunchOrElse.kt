package com.dorsalix.icarus.core_sdk_architecture.mission

import com.dorsalix.icarus.core_models.local.FlightTasksUIType
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * join makes invoke return only after the write into result is done.
 */
class GetSelectedMissionsLiteSafeLaunchOrElse(
    private val result: Ref.ObjectRef<Any?>,
    private val isFlightPathInProgress: Boolean,
    private val type: FlightTasksUIType,
    private val repository: AutoflyMissionsRepository
) {

    suspend operator fun invoke(scope: CoroutineScope) {
        // Failures are swallowed by the handler, leaving result unchanged.
        scope.launch(CoroutineExceptionHandler{_,_ -> }) {
            // The enum constant's name is the query key, so renaming a constant changes the
            // selection.
            result.element =
                repository.missionsDbUseCase.selectMissionLiteByRegister(
                    isFlightPathInProgress,
                    type.name
                )
        }.join()
    }
}
