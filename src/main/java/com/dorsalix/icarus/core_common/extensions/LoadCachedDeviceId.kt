/*
 * Puts the selected device id into the reference holder, preferring the directly stored id over
 * the id of the cached device.
 */
package com.dorsalix.icarus.core_common.extensions

import com.dorsalix.icarus.core_datastore.DataStoreRepository

import kotlin.jvm.internal.Ref

suspend fun loadCachedDeviceId(
    result: Ref.ObjectRef<String?>, repository: DataStoreRepository
) {
    val cachedDeviceId = repository.getString(
        "selected_device_id"
    )
    // A stored id ends the call early, so the cached device is read only when no id is stored.
    if(cachedDeviceId != null) {
        result.element = cachedDeviceId
        return
    }

    // Fall back to the id of the cached device
    val selectedDevice = repository.cachedDevice();
    // Stays null when no device is cached either.
    result.element = selectedDevice?.id;

}
