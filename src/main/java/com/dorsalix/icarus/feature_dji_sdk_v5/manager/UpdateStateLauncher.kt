/*
 * Refreshes the megaphone state held in impl._stateFlow by reading status, payload index, volume,
 * play mode, work mode and online status one at a time, then merging them in a single update.
 * launchUpdate starts this work in the given scope and suspends until it finishes. A read that
 * throws, or that returns a failed Result, leaves its variable null.
 */
package com.dorsalix.icarus.feature_dji_sdk_v5.manager

import com.dorsalix.icarus.core_models.local.megaphone.MegaphonePayloadIndex
import com.dorsalix.icarus.core_models.local.megaphone.MegaphonePlayMode
import com.dorsalix.icarus.core_models.local.megaphone.MegaphoneStatus
import com.dorsalix.icarus.core_models.local.megaphone.MegaphoneWorkMode
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope

class UpdateStateLauncher(private val impl: MegaphoneContractV5Impl) {

    suspend fun launchUpdate(scope: CoroutineScope) {
        scope.launch(CoroutineExceptionHandler { _, _ -> }) {
            // Each value is read in its own supervisor scope; a failed read leaves it null
            var status: MegaphoneStatus? = null
            // supervisorScope returns only after its child has finished, so each read completes
            // before the next one starts, and a failing child does not cancel the outer coroutine.
            supervisorScope {
                // The handler receives the child's exception and drops it, so the failure stays
                // inside this one read.
                launch(SafeLaunchOrNullExceptionHandler(CoroutineExceptionHandler)) {
                    status = impl.getStatus().getOrNull()
                }
            }

            var payloadIndex: MegaphonePayloadIndex? = null
            supervisorScope {
                launch(SafeLaunchOrNullExceptionHandler(CoroutineExceptionHandler)) {
                    payloadIndex = impl.getPayloadIndex().getOrNull()
                }
            }

            var volume: Int? = null
            supervisorScope {
                launch(SafeLaunchOrNullExceptionHandler(CoroutineExceptionHandler)) {
                    volume = impl.getVolume().getOrNull()
                }
            }

            var playMode: MegaphonePlayMode? = null
            supervisorScope {
                launch(SafeLaunchOrNullExceptionHandler(CoroutineExceptionHandler)) {
                    playMode = impl.getPlayMode().getOrNull()
                }
            }

            var workMode: MegaphoneWorkMode? = null
            supervisorScope {
                launch(SafeLaunchOrNullExceptionHandler(CoroutineExceptionHandler)) {
                    workMode = impl.getWorkMode().getOrNull()
                }
            }

            var online: Boolean? = null
            supervisorScope {
                launch(SafeLaunchOrNullExceptionHandler(CoroutineExceptionHandler)) {
                    // checkOnline returns its value directly rather than a Result, so online is
                    // null only when the call throws.
                    online = impl.checkOnline()
                }
            }

            // A failed read keeps the value already held in the state. If getVolume
            // throws, volume stays 50 when the state held 50. An unknown online status
            // counts as not ready. Fields not listed keep their current values.
            impl._stateFlow.update {
                // update reapplies this lambda if the state changes at the same time, so each
                // fallback reads the latest stored value.
                it.copy(
                    volume = volume ?: it.volume,
                    playMode = playMode ?: it.playMode,
                    workMode = workMode ?: it.workMode,
                    status = status ?: it.status,
                    payloadIndex = payloadIndex ?: it.payloadIndex,
                    isMegaphoneAvailable = online ?: false,
                )
            }
        }.join()
    }
}
