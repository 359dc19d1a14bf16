/*
 * Suspending extensions on DataStoreRepository read cached user, device, company, plan, media and
 * message values. Each function creates a mutable holder, launches a loader coroutine inside
 * supervisorScope that writes into the holder, and returns the holder's element once the scope
 * ends. Object results fall back to null and flags fall back to false whenever the loader leaves
 * the holder unset.
 */
package com.dorsalix.icarus.core_common.extensions

import com.dorsalix.icarus.core_datastore.DataStoreRepository
import com.dorsalix.icarus.core_models.rest.Company
import com.dorsalix.icarus.core_models.rest.Device
import com.dorsalix.icarus.core_models.rest.User
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope

// Each read runs in a child coroutine whose handler swallows any read or parse failure; the
// function then returns the initial value instead of throwing. supervisorScope returns only after
// the child finishes, so the result is already set when it is returned.

// USER

suspend fun DataStoreRepository.cachedUser(): User? {
    // The holder's element starts as null, so if the loader writes nothing the caller gets null.
    val result = Ref.ObjectRef<User?>()
    supervisorScope {
        launch(CachedUserExceptionHandler(CoroutineExceptionHandler)) {
            // The qualified this@cachedUser passes the repository receiver, because inside launch
            // a plain this is the coroutine scope.
            fillCachedUser(result, this@cachedUser)
        }
    }
    return result.element
}

suspend fun DataStoreRepository.cachedDevice(): Device? {
    val result = Ref.ObjectRef<Device?>()
    supervisorScope {
        launch(CachedDeviceExceptionHandler(CoroutineExceptionHandler)) {
            // The device, device id and device name readers follow the same holder, handler and
            // receiver pattern, each with its own handler.
            loadCachedDevice(result, this@cachedDevice)
        }
    }
    return result.element
}

suspend fun DataStoreRepository.cachedDeviceId(): String? {
    val result = Ref.ObjectRef<String?>()
    supervisorScope {
        launch(CachedDeviceIdExceptionHandler(CoroutineExceptionHandler)) {
            loadCachedDeviceId(result, this@cachedDeviceId)
        }
    }
    return result.element
}

suspend fun DataStoreRepository.cachedDeviceName(): String? {
    val result = Ref.ObjectRef<String?>()
    supervisorScope {
        launch(CachedDeviceNameExceptionHandler(CoroutineExceptionHandler)) {
            loadCachedDeviceName(result, this@cachedDeviceName)
        }
    }
    return result.element
}

// COMPANY

suspend fun DataStoreRepository.cachedCompany(): Company? {
    val result = Ref.ObjectRef<Company?>()
    supervisorScope {
        launch(CachedCompanyExceptionHandler(CoroutineExceptionHandler)) {
            loadCachedCompany(result, this@cachedCompany)
        }
    }
    return result.element
}

// USER

suspend fun DataStoreRepository.userHasTrialOrPaidPlan(): Boolean {
    // The holder is seeded with false because the function returns a non-null Boolean, so a failed
    // read reports no trial or paid plan.
    val result = Ref.ObjectRef<Boolean>().apply { element = false }
    supervisorScope {
        launch(TrialOrPaidPlanExceptionHandler(CoroutineExceptionHandler)) {
            fillUserHasTrialOrPaidPlan(result, this@userHasTrialOrPaidPlan)
        }
    }
    return result.element
}

suspend fun DataStoreRepository.isMediaMapped(): Boolean {
    // The same false seed means a failed check reports the media as not mapped.
    val result = Ref.ObjectRef<Boolean>().apply { element = false }
    supervisorScope {
        launch(MediaMappedExceptionHandler(CoroutineExceptionHandler)) {
            fillMediaMapped(result, this@isMediaMapped)
        }
    }
    return result.element
}

suspend fun DataStoreRepository.cachedCustomMessage(): String? {
    val result = Ref.ObjectRef<String?>()
    supervisorScope {
        launch(CachedCustomMessageExceptionHandler(CoroutineExceptionHandler)) {
            loadCachedCustomMessage(result, this@cachedCustomMessage)
        }
    }
    // An empty stored message is returned as null, so callers see one no-message case: "" becomes
    // null while "Hi" is returned unchanged.
    return result.element?.takeIf { it.isNotEmpty() }
}
