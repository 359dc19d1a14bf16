/*
 * Fetches devices through the repository and stores them in the local cache only when the response
 * is non-null and non-empty.
 */
package com.dorsalix.icarus.core_sdk_architecture

import kotlin.jvm.internal.Ref

class LoadDevicesAndSaveToDBBody(
    private val result: Ref.ObjectRef<Any?>,
    private val repository: DevicesRepository
) {
    suspend fun run() {
        val deviceResponse = repository.loadDevices()
        if(!deviceResponse.isNullOrEmpty()){
            repository.updateCachedDevices(deviceResponse, true)
        }
        // The raw response is published even when it is null or empty, in which case the cache
        // stays untouched.
        result.element = deviceResponse
    }
}
