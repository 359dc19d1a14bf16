/*
 * Loads the locally cached device list in a coroutine launched in the caller's scope and publishes
 * it through a shared Ref. run suspends on join, so callers can read result.element once it
 * returns.
 */
package com.dorsalix.icarus.core_sdk_architecture

import com.dorsalix.icarus.core_common.extensions.cachedUser
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class LoadCachedDevicesLauncher(
    private val result: Ref.ObjectRef<Any?>,
    private val repository: DevicesRepository,
) {
    suspend fun run(scope: CoroutineScope) {
        scope.launch(LoadCachedDevicesExceptionHandler()) {
            loadCachedDevicesBody(result, repository)
        }.join()
    }
}

/** Failures are dropped, so result.element stays null. */
class LoadCachedDevicesExceptionHandler : AbstractCoroutineContextElement(CoroutineExceptionHandler),
    CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) = Unit
}

/** Null when the local table is empty or no user is cached. */
internal suspend fun loadCachedDevicesBody(result: Ref.ObjectRef<Any?>, repository: DevicesRepository) {
    val devices = Ref.ObjectRef<List<*>>()
    // Seeded with an empty list so that, if fetchCachedDevices writes nothing, the check below
    // yields null rather than touching an unset element.
    devices.element = emptyList<Any>()
    // coroutineScope waits for every child that fetchCachedDevices starts before devices is read.
    coroutineScope { fetchCachedDevices(devices, repository) }
    // Three cached devices with no cached user gives null, and an empty list gives null whatever
    // the user.
    result.element = devices.element.takeIf {
        it.isNotEmpty() && repository.dataStoreRepository.cachedUser() != null
    }
}
