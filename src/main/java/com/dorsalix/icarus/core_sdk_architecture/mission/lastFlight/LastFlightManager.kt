/*
 * Sends a mission's last-flight time through the send use case and, if sending fails, stores it in
 * the local database so it can be resent later. The lifecycle observer drives the rest: ON_CREATE
 * starts watching network availability, and each time the network becomes available the stored
 * entries are resent. ON_DESTROY cancels the IO scope, which stops that watching. The isSyncingDB
 * flag keeps resend runs from overlapping.
 */
package com.dorsalix.icarus.core_sdk_architecture.mission.lastFlight

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.dorsalix.icarus.core_common.BaseManager
import com.dorsalix.icarus.core_common.NetworkConnectivityManager
import com.dorsalix.icarus.core_common.extensions.cachedUser
import com.dorsalix.icarus.core_database.use_case.LastFlightUseCase
import com.dorsalix.icarus.core_datastore.DataStoreRepository
import com.dorsalix.icarus.core_models.local.mission.LastFlightInfo
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class LastFlightManager internal constructor(
    private val networkConnectivityManager: NetworkConnectivityManager,
    private val sendLastFlightUseCase: SendLastFlightUseCase,
    private val lastFlightDBUseCase: LastFlightUseCase,
    private val dataStoreRepository: DataStoreRepository
) : BaseManager() {
    /**
     * Set under the lock in syncCachedFlightIfNeeded but cleared from coroutines without it, so it
     * is volatile for cross-thread visibility.
     */
    @Volatile
    private var isSyncingDB = false

    /**
     * Lazy, so one observer instance is created and can be added to a lifecycle owner.
     */
    val lifecycleObserver: LifecycleEventObserver by lazy {
        LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_CREATE -> {
                    onCreate()
                }

                Lifecycle.Event.ON_DESTROY -> {
                    onDestroy()
                }

                else -> {}
            }
        }
    }

    /**
     * Fire-and-forget: the empty handler swallows any failure, so callers get no result or error.
     */
    fun updateMissionLastFlightTime(missionId: String?) {

        ioCoroutineScope.launch(
            CoroutineExceptionHandler { _, _ ->

            }
        ) {
            updateMissionLastFlightTimeSuspend(missionId = missionId)
        }
    }

    private fun onCreate() {
        networkConnectivityManager.isNetworkAvailableFlow
            .onEach {
                if (it) {
                    // Every true emission asks for a resend; it is ignored while a run is in
                    // progress.
                    syncCachedFlightIfNeeded()
                }
            }
            .catch { }
            .launchIn(ioCoroutineScope)
    }

    private fun onDestroy() {
        cancelIOScope()
    }

    private fun syncCachedFlightIfNeeded() {
        // Check and set happen together under the lock, so two quick true emissions cannot both
        // start a run.
        synchronized(this) {
            if (isSyncingDB) {
                return
            }
            isSyncingDB = true
        }
        ioCoroutineScope.launch(
            CoroutineExceptionHandler { _, _ ->
                isSyncingDB = false
            }
        ) {
            val userId = dataStoreRepository.cachedUser()?.id

            // With no cached user, the overload without a user id is used instead.
            val lastFlightInfosToSync = if (userId != null) {
                lastFlightDBUseCase.getLastFlightInfos(userId)
            } else {
                lastFlightDBUseCase.getLastFlightInfos()
            }

            lastFlightInfosToSync.forEach {
                // supervisorScope waits for its child, so entries are sent one at a time, and a
                // failing entry does not stop the loop.
                supervisorScope {
                    launch(CoroutineExceptionHandler { _, _ -> }) {
                        updateMissionLastFlightTimeSuspend(it.missionId)
                    }
                }
            }
            // Cleared only after every entry is processed; if the coroutine fails, the handler
            // above clears it instead.
            isSyncingDB = false
        }
    }

    private suspend fun updateMissionLastFlightTimeSuspend(missionId: String?) {
        var succeeded = false
        // The scope returns only after the child finishes. If the send throws, the empty handler
        // absorbs it and succeeded stays false.
        supervisorScope {
            launch(CoroutineExceptionHandler { _, _ -> }) {
                sendLastFlightUseCase.updateMissionLastFlightTimeSuspend(missionId = missionId)
                succeeded = true
            }
        }
        if (succeeded) {
            // On success any stored copy is removed; a null missionId deletes nothing.
            missionId?.let {
                lastFlightDBUseCase.deleteLastFlightInfo(missionId)
            }
        } else {
            // Keep the flight locally so it can be sent once the network is back
            val user = dataStoreRepository.cachedUser()
            val userId = user?.id
            val userTeamId = user?.activeTeamAndCompany?.teamId
            // A failed flight is stored only when user id, team id and mission id are all present;
            // for example, a user without an active team loses it. A resend that fails again is
            // saved anew with the current time.
            if (userId != null && userTeamId != null) {
                if (missionId != null) {
                    lastFlightDBUseCase.saveLastFlightInfo(
                        LastFlightInfo(
                            missionId = missionId,
                            teamId = userTeamId,
                            userId = userId,
                            flightTime = System.currentTimeMillis()
                        )
                    )
                }
            }
        }
    }
}
