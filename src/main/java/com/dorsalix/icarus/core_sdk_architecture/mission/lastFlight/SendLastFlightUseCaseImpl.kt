/*
 * Sends a mission's last-flight update to the server through ApiInterface, either as a suspend
 * call or as fire-and-forget work launched on ioCoroutineScope. The non-suspend variant runs the
 * suspend one and discards any exception, so callers get no sign of failure.
 */
package com.dorsalix.icarus.core_sdk_architecture.mission.lastFlight

import com.dorsalix.icarus.core_common.BaseManager
import com.dorsalix.icarus.core_models.rest.MissionLastFlightBody
import com.dorsalix.icarus.core_network.ApiInterface
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch
import org.koin.java.KoinJavaComponent
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

internal class SendLastFlightUseCaseImpl : BaseManager(), SendLastFlightUseCase {

    override fun updateMissionLastFlightTime(missionId: String?) {
        // The handler installed here discards any exception it receives, including the Throwable
        // raised for a null id.
        ioCoroutineScope.launch(
            object : AbstractCoroutineContextElement(CoroutineExceptionHandler),
                CoroutineExceptionHandler {
                override fun handleException(context: CoroutineContext, exception: Throwable) {
                    // failures are ignored
                }

            }
        ) { updateMissionLastFlightTimeSuspend(missionId) }
    }

    override suspend fun updateMissionLastFlightTimeSuspend(missionId: String?) {
        // A null id throws before any request is made; the request body is a default
        // MissionLastFlightBody.
        apiInterface.sendMissionLastFlight(
            missionId ?: throw Throwable("Can't send last mission flight: no id provided"),
            request = MissionLastFlightBody()
        )
    }

    /**
     * Resolved from Koin on every access rather than stored in a field.
     */
    private val apiInterface: ApiInterface get() = KoinJavaComponent.get(ApiInterface::class.java)
}
