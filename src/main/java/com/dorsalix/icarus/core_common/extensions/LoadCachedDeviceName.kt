/*
 * Puts the selected device name into the reference holder, preferring the directly stored name
 * over the name of the cached device.
 */
package com.dorsalix.icarus.core_common.extensions

import com.dorsalix.icarus.core_datastore.DataStoreRepository

import kotlin.jvm.internal.Ref

suspend fun loadCachedDeviceName(
    result: Ref.ObjectRef<String?>, repository: DataStoreRepository
) {
    val cachedDeviceName = repository.getString(
        "selected_device_name"
    )
    // A stored name returns at once, so the cached device is consulted only when no name is
    // stored.
    if (cachedDeviceName != null) {
        result.element = cachedDeviceName
        return
    }

    // Fall back to the name of the cached device
    val selectedDevice = repository.cachedDevice();
    // Stays null if no device is cached either.
    result.element = selectedDevice?.name;

}
