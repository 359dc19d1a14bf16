/*
 * Replaces the locally stored devices with the given list. It keeps the cached selected device if
 * it is still present, otherwise optionally selects the first device, and saves the selected
 * device's id, JSON and name.
 */
package com.dorsalix.icarus.core_sdk_architecture

import com.dorsalix.icarus.core_common.extensions.cachedDeviceId
import com.dorsalix.icarus.core_database.models.asEntityModel
import com.dorsalix.icarus.core_models.rest.Device

internal class UpdateCachedDevicesBody(
    private val repository: DevicesRepository,
    private val devices: List<Device>,
    private val selectFirstAsSelected: Boolean
) {
    suspend fun execute() {
        // Deleting first ensures devices missing from the new list do not remain.
        repository.deleteLocalDevices()
        repository.setLocalDevices(devices.map { it.asEntityModel() })

        /** Update selected device **/
        val cachedSelectedDeviceId = repository.dataStoreRepository.cachedDeviceId()
        // With no match and selectFirstAsSelected false, return leaves the old selection keys
        // untouched, even if that device is gone.
        val selectedDevice =
            (devices.firstOrNull { it.id == cachedSelectedDeviceId }) ?: if (selectFirstAsSelected) {
                devices.firstOrNull()
            } else return

        // This is null only when the list is empty and first selection was requested; then nothing
        // is written.
        if (selectedDevice != null) {

            repository.dataStoreRepository.setString(
                "selected_device_id",
                selectedDevice.id
            )
            repository.dataStoreRepository.setString(
                "selected_device",
                repository.gson.toJson(selectedDevice)
            )
            repository.dataStoreRepository.setString(
                "selected_device_name",
                selectedDevice.name
            )
        }

    }
}
