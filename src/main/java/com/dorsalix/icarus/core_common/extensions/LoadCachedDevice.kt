/*
 * Parses the JSON stored under "selected_device" into a Device with Gson and places it in the
 * reference holder; a null string yields null.
 */
package com.dorsalix.icarus.core_common.extensions

import com.google.gson.Gson
import com.dorsalix.icarus.core_datastore.DataStoreRepository
import com.dorsalix.icarus.core_models.rest.Device

import kotlin.jvm.internal.Ref

suspend fun loadCachedDevice(
    result: Ref.ObjectRef<Device?>,
    repository: DataStoreRepository
) {
    result.element = Gson().fromJson(
        repository.getString("selected_device"), Device::class.java
    )
}
