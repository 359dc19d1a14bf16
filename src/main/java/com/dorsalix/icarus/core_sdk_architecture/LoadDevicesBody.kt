/*
 * Fetches the user's device list straight from the API and stores it in result, bypassing the
 * cache.
 */
package com.dorsalix.icarus.core_sdk_architecture

import kotlin.jvm.internal.Ref

class LoadDevicesBody(
    private val result: Ref.ObjectRef<Any?>,
    private val repository: DevicesRepository
) {
    suspend fun run() {
        result.element = repository.apiInterface.getListOfDevicesForUser()
    }
}
