package com.dorsalix.icarus.core_common.extensions

import com.dorsalix.icarus.core_datastore.DataStoreRepository
import com.dorsalix.icarus.core_models.rest.Company
import com.dorsalix.icarus.core_models.rest.Device
import com.dorsalix.icarus.core_models.rest.User
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope

// USER

suspend fun DataStoreRepository.cachedUser(): User? {
    var dataStoreUser: User? = null
    // supervisorScope returns only after the launched child finishes, so the variable is already
    // set when the return below runs.
    supervisorScope {
        // The empty handler swallows any read or parse failure, and the function then returns the
        // initial null instead of throwing.
        launch(CoroutineExceptionHandler { _, _ -> }) {
            val converter = MoshiInstance.getInstance().adapter(User::class.java)
            val userJson = getUser().first()
            // An empty stored string counts as no cached user, just like null, so Moshi is never
            // given an empty string.
            if (userJson?.isEmpty() == true) {
                dataStoreUser = null
            } else {
                userJson?.let { jsonString ->
                    dataStoreUser = converter.fromJson(jsonString)
                }
            }
        }
    }
    return dataStoreUser
}

suspend fun DataStoreRepository.cachedDevice(): Device? {
    var device: Device? = null
    supervisorScope {
        launch(CoroutineExceptionHandler { _, _ -> }) {
            device = getDevice().first()?.getOrNull()?.toDevice()
        }
    }
    return device
}

suspend fun DataStoreRepository.cachedDeviceId(): String? {
    var deviceId: String? = null
    supervisorScope {
        launch(CoroutineExceptionHandler { _, _ -> }) {
            deviceId = getDeviceId().first()
        }
    }
    return deviceId
}

suspend fun DataStoreRepository.cachedDeviceName(): String? {
    var deviceName: String? = null
    supervisorScope {
        launch(CoroutineExceptionHandler { _, _ -> }) {
            deviceName = getDeviceName().first()
        }
    }
    return deviceName
}

// COMPANY

suspend fun DataStoreRepository.cachedCompany(): Company? {
    var dataStoreCompany: Company? = null
    supervisorScope {
        launch(CoroutineExceptionHandler { _, _ -> }) {
            val converter = MoshiInstance.getInstance().adapter(Company::class.java)
            val companyJson = getCompany().first()
            if (companyJson?.isEmpty() == true) {
                dataStoreCompany = null
            } else {
                companyJson?.let { jsonString ->
                    dataStoreCompany = converter.fromJson(jsonString)
                }
            }
        }
    }
    return dataStoreCompany
}

// USER

suspend fun DataStoreRepository.userHasTrialOrPaidPlan(): Boolean {
    var hasTrialOrPaidPlan = false
    supervisorScope {
        launch(CoroutineExceptionHandler { _, _ -> }) {
            // A missing user, a failed conversion or a null flag all give false.
            hasTrialOrPaidPlan = getUser().first()?.toUser()?.hasTrialOrPaidPlan == true
        }
    }
    return hasTrialOrPaidPlan
}

suspend fun DataStoreRepository.isMediaMapped(): Boolean {
    var isMediaMapped = false
    supervisorScope {
        launch(CoroutineExceptionHandler { _, _ -> }) {
            // True only when both the custom message and the background images are null or empty.
            isMediaMapped = getCustomMessage().first().isNullOrEmpty() && getBackgroundImages().first().isNullOrEmpty()
        }
    }
    return isMediaMapped
}

suspend fun DataStoreRepository.cachedCustomMessage(): String? {
    var customMessage: String? = null
    supervisorScope {
        launch(CoroutineExceptionHandler { _, _ -> }) {
            val message = getCustomMessage().first()
            // An empty message is returned as null, so callers only check for null.
            customMessage = if (message.isNullOrEmpty()) null else message
        }
    }
    return customMessage
}
