/*
 * Loads the locally stored devices, converts each one to its external model and writes the list
 * into the caller's shared reference, waiting for the child coroutine to finish before returning.
 */
package com.dorsalix.icarus.core_sdk_architecture

import com.dorsalix.icarus.core_database.models.asExternalModel
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal suspend fun CoroutineScope.fetchCachedDevices(
    result: Ref.ObjectRef<List<*>>,
    devicesRepository: DevicesRepository
) {
    // Failures are swallowed; result keeps its previous value.
    CoroutineExceptionHandler { _, _ -> }.let { handler ->
        launch(handler) {
            result.element = devicesRepository.getLocalDevices().map { it.asExternalModel() }
        }.join()
    }
}
