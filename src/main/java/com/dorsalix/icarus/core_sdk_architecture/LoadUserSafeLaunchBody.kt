/*
 * Fetches the current user from the API by identity id. It then updates local storage, in-memory
 * state and listeners before exposing the user to the caller through the shared reference.
 */
package com.dorsalix.icarus.core_sdk_architecture

import com.dorsalix.icarus.core_common.extensions.cachedUser
import com.dorsalix.icarus.core_models.local.UserSuccess
import com.dorsalix.icarus.core_models.local.userLoading
import com.dorsalix.icarus.core_models.rest.User
import com.dorsalix.icarus.feature_aws.AutoflyIdentityManager
import kotlinx.coroutines.CoroutineScope
import kotlin.jvm.internal.Ref

class LoadUserSafeLaunchBody(private val result: Ref.ObjectRef<User?>, private val repository: AutoflyUserRepository): suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // The loading event is announced before the network call, so listeners see it even if the
        // fetch then throws.
        repository.eventsManager.provideEvent(userLoading)
        // The also block runs before the assignment, so its side effects finish before result is
        // set. A throw inside it skips the remaining steps.
        val user = repository.apiInterface.getUserById(AutoflyIdentityManager.getIdentityId()).also {
            // The cached user is read before any of the writes below.
            val cachedUser = repository.dataStoreRepository.cachedUser()
            // A different user than the cached one: drop the previous user's local config overrides
            if (cachedUser?.id != it?.id) repository.userConfigManager.clearLocalOverrides()

            // For example, cached team 7 and fetched team 9 give UserSuccess(7, 9). With no cached
            // user, the before value is null.
            val activeTeamIdBefore = cachedUser?.activeTeamAndCompany?.teamId
            val activeTeamIdAfter = it?.activeTeamAndCompany?.teamId
            repository.eventsManager.provideEvent(UserSuccess(activeTeamIdBefore, activeTeamIdAfter))

            // For a null user, Gson writes the string null, and the email and token writes get
            // null values.
            repository.dataStoreRepository.setString("current_user", repository.gson.toJson(it))
            repository.dataStoreRepository.setString("key_email", it?.email)
            repository.dataStoreRepository.setString("user_token", it?.streamKey)
            repository.fetchTimeManager.updateFetchTime("user_fetch_timestamp")
            repository.user = it
            // This is called after the user is assigned, so it can read the new user.
            repository.sentryContextManager.updateUserContext()

        }
        result.element = user
    }
}
