package com.dorsalix.icarus.core_sdk_architecture.conductor

import com.dorsalix.icarus.core_models.local.screen.ConductorAutopilotStopReason
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import timber.log.Timber

/**
 * Logs any uncaught throw out of the control loop and stops the autopilot with an error reason.
 */
internal class ArmExceptionHandler(
    private val executor: ConductorAutopilotExecutorImpl,
) : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
    /**
     * Runs only for throws no coroutine caught. Logging comes first, so the cause is recorded even
     * if stopping then fails.
     */
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        Timber.tag("ConductorAutopilot").e(exception, "control loop crashed")
        // Stops with ERROR so the autopilot does not keep running after its loop has died.
        executor.stop(ConductorAutopilotStopReason.ERROR)
    }
}
