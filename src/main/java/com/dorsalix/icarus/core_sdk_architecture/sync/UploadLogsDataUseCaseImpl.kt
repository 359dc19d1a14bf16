/*
 * Builds the identifiers for a log upload (device, company, user and team) from a freshly fetched
 * user. It compares the remote user's active team with the cached one. When the team differs, it
 * rechecks the identity session and reloads devices from the server instead of reading the cached
 * device id. Remote calls run in supervised child coroutines whose handlers turn exceptions into
 * null or false. Any missing value makes the whole result null.
 */
package com.dorsalix.icarus.core_sdk_architecture.sync

import com.dorsalix.icarus.core_common.BaseManager
import com.dorsalix.icarus.core_common.extensions.cachedDeviceId
import com.dorsalix.icarus.core_common.extensions.cachedUser
import com.dorsalix.icarus.core_datastore.DataStoreRepository
import com.dorsalix.icarus.core_models.local.UploadData
import com.dorsalix.icarus.core_models.rest.User
import com.dorsalix.icarus.core_sdk_architecture.AutoflyUserRepository
import com.dorsalix.icarus.core_sdk_architecture.DevicesRepository
import com.dorsalix.icarus.feature_aws.IdentityRepository
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope

class UploadLogsDataUseCaseImpl (
    private val userRepository: AutoflyUserRepository,
    private val datastoreRepository: DataStoreRepository,
    private val devicesRepository: DevicesRepository,
    private val identityRepository: IdentityRepository,
) : UploadLogsDataUseCase, BaseManager() {
    override suspend fun getActualUploadData() : UploadData? {
        val cachedUser = datastoreRepository.cachedUser()
        val user = loadRemoteUser() ?: return null

        // When both team ids are null, for example no cached user and no remote team, this is true
        // and nothing is refreshed. Cached "A" against remote "B" gives false.
        val teamIsTheSame = cachedUser?.activeTeamAndCompany?.teamId == user.activeTeamAndCompany?.teamId

        if (!teamIsTheSame) {
            // The returned Boolean is not checked, so the flow continues whether or not the
            // session check succeeded.
            refreshSession()
        }

        val deviceId = getDeviceId(reload = !teamIsTheSame) ?: return null
        val teamId = user.activeTeamAndCompany?.teamId ?: return null
        val userId = user.id ?: return null
        val companyId = user.activeTeamAndCompany?.companyId ?: return null

        return UploadData(
            deviceId = deviceId,
            companyId = companyId,
            userId = userId,
            teamId = teamId
        )
    }

    private suspend fun getDeviceId(reload: Boolean = false) : String? {
        return if (reload) {
            // Gives null when the reload returns null or an empty list. Otherwise the first
            // device's id is used.
            devicesRepository.loadDevicesAndSaveToDB()?.firstOrNull()?.id
        } else {
            datastoreRepository.cachedDeviceId()
        }
    }

    private suspend fun loadRemoteUser() : User? {
        var user: User? = null
        // The range 0 until 1 makes exactly one pass.
        for (i in 0 until 1) {
            // Failures are swallowed by the handler and leave no user
            supervisorScope {
                // Inside supervisorScope, a child's exception reaches this handler instead of
                // cancelling the caller. join waits, so user is settled before it is returned.
                launch(CoroutineExceptionHandler { _, _ -> user = null }) {
                    user = userRepository.getFetchedActualUser()
                }.join()
            }
        }
        return user
    }

    private suspend fun refreshSession() : Boolean? {
        var result: Boolean? = null
        for (i in 0 until 1) {
            supervisorScope {
                launch(CoroutineExceptionHandler { _, _ -> result = false }) {
                    result = identityRepository.checkSession(true)
                }.join()
            }
            // Only true ends early. With a single pass, the loop finishes after one attempt either
            // way.
            if (result == true) {
                break
            } else {
                delay(0L)
            }
        }
        return result
    }
}
