/*
 * Loads every team's favorite devices from the stored JSON string and writes them into the
 * caller's shared reference. The child coroutine is joined, so the value is set before this
 * returns.
 */
package com.dorsalix.icarus.core_sdk_architecture

import com.google.gson.reflect.TypeToken
import com.dorsalix.icarus.core_models.local.FavoriteDevices
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal suspend fun CoroutineScope.fetchAllTeamsFavoriteDevices(
    result: Ref.ObjectRef<List<FavoriteDevices>>,
    devicesRepository: DevicesRepository
) {
    // Failures are swallowed; result keeps its previous value.
    CoroutineExceptionHandler { _, _ -> }.let { handler ->
        launch(handler) {
            val data = devicesRepository.dataStoreRepository.getString("favorite_devices")
            // A missing or empty string gives an empty list without any parse attempt.
            result.element = if (data.isNullOrEmpty()) {
                listOf()
            } else {
                devicesRepository.gson.fromJson<List<FavoriteDevices>>(data, object : TypeToken<List<FavoriteDevices>>() {}.type)!!
            }
        }.join()
    }
}
