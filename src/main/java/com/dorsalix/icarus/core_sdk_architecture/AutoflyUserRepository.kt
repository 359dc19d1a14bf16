package com.dorsalix.icarus.core_sdk_architecture

import com.dorsalix.icarus.core_models.rest.CloudConfig
import com.dorsalix.icarus.core_models.rest.UserBody
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class AutoflyUserRepository {

    private suspend fun patchUserConfigLaunch(
        scope: CoroutineScope,
        result: Ref.ObjectRef<Unit?>,
        identityId: String,
        config: CloudConfig
    ) {
        // The empty handler swallows any failure, and join only waits. result.element then keeps
        // its prior value.
        scope.launch(CoroutineExceptionHandler { _, _ -> }) {
            apiInterface.patchUser(
                identityId,
                UserBody(config)
            )

            // With no cached user, the patch has already been sent, but nothing is stored and
            // result is null.
            val user = user ?: run {
                result.element = null
                return@launch
            }

            user.copy(
                config = userConfigManager.getMergedUserConfig(
                    config,
                    user.config,
                    companyRepository.getCompany()
                )
            ).also {
                dataStoreRepository.setString(
                    "current_user",
                    gson.toJson(it)
                )
                this@AutoflyUserRepository.user = it
            }

            userConfigManager.clearLocalOverrides()

            // Unit is set only after the merged user is stored and local overrides are cleared.
            result.element = Unit
        }.join()
    }
}
