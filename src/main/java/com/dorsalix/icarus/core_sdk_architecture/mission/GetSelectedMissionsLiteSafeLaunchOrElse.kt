/*
 * Runs SelectedMissionsLiteWork in a child coroutine of the given scope and waits for it, so the
 * selected missions reach the caller through the shared result reference rather than a return
 * value.
 */
package com.dorsalix.icarus.core_sdk_architecture.mission

import com.dorsalix.icarus.core_models.local.FlightTasksUIType
import com.dorsalix.icarus.core_models.local.mission.db_models.MissionLite
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class GetSelectedMissionsLiteSafeLaunchOrElse(
    private val result: Ref.ObjectRef<Any?>,
    private val isFlightPathInProgress: Boolean,
    private val type: FlightTasksUIType,
    private val repository: AutoflyMissionsRepository
) {

    /**
     * join makes invoke suspend until the launched job finishes, so the caller reads result only
     * after the work has run.
     */
    suspend operator fun invoke(scope: CoroutineScope) {
        // Failures are swallowed by the handler, leaving result unchanged.
        scope.launch(CoroutineExceptionHandler{_,_ -> }) {
            // The cast is unchecked because of type erasure, so a caller keeping some other type
            // in result is not caught here.
            @Suppress("UNCHECKED_CAST")
            SelectedMissionsLiteWork(result as Ref.ObjectRef<List<MissionLite?>>, isFlightPathInProgress, type, repository)()
        }.join()
    }
}
