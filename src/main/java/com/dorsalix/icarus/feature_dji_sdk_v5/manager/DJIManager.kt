/*
 * Adapts a DJI SDK v5 aircraft to the app's AutoflyDJIManager base class by passing the device
 * contracts and events manager up to it, then answering its queries from three sources: DJI keys
 * read through keyManager, the camera contract, and the SDK's FlightLogManager. The camera type is
 * found by matching the contract's camera name against CameraType entries, and the CMOS lookup
 * needs both that camera type and the contract's current lens.
 */
package com.dorsalix.icarus.feature_dji_sdk_v5.manager

import android.app.Application

import com.dorsalix.icarus.core_common.app_events.AutoflyEventsManager
import com.dorsalix.icarus.core_models.local.CameraCMOS
import com.dorsalix.icarus.core_sdk_architecture.AutoflyDJIManager
import com.dorsalix.icarus.core_sdk_contracts.SdkDeviceBatteryContract
import com.dorsalix.icarus.core_sdk_contracts.SdkDeviceCameraContract
import com.dorsalix.icarus.core_sdk_contracts.SdkDeviceConnectionContract
import com.dorsalix.icarus.core_sdk_contracts.SdkDeviceTelemetryContract
import com.dorsalix.icarus.core_sdk_contracts.SdkExecutorContract
import com.dorsalix.icarus.feature_dji_sdk_v5.extensions.cmos
import com.dorsalix.icarus.sdk_dji_v5_impl.util.toCameraVideoStreamSource

import dji.sdk.keyvalue.key.FlightControllerKey
import dji.sdk.keyvalue.key.ProductKey
import dji.sdk.keyvalue.value.camera.CameraType
import dji.sdk.keyvalue.value.product.ProductType
import dji.v5.manager.aircraft.flightrecord.FlightLogManager

import java.io.File

class DJIManager(
    private val keyManager: DJIKeyManager,
    private val context: Application,
    private val telemetryContract: SdkDeviceTelemetryContract,
    private val connectionContract: SdkDeviceConnectionContract,
    private val batteryContract: SdkDeviceBatteryContract,
    private val executorContract: SdkExecutorContract,
    private val cameraContract: SdkDeviceCameraContract,
    private val eventsManager: AutoflyEventsManager,
) : AutoflyDJIManager(
    telemetryContract,
    connectionContract,
    batteryContract,
    executorContract,
    cameraContract,
    eventsManager,
) {

    /**
     * The getter falls back to reading ProductKey.KeyProductType when the backing field is null
     * but does not store that result, so every read queries the key again until something assigns
     * the field.
     */
    var productType: ProductType? = null
        get() {
            var productType = field
            if (productType == null) {
                productType = keyManager.get(ProductKey.KeyProductType)
            }
            return productType
        }

    /**
     * Matching is by exact enum name, so a contract string with no identically named CameraType
     * entry yields null, as does a null contract value.
     */
    val cameraType: CameraType?
        get() = (cameraContract.cameraType)?.let { deviceCameraType ->
            CameraType.entries.firstOrNull { it.name == deviceCameraType }
        }

    override fun getFlightModeString(): String? {
        return keyManager.get(FlightControllerKey.KeyFlightModeString)
    }

    /**
     * Returns null when cameraType or the current lens can't be resolved. Otherwise the CMOS
     * depends on both the camera model and the lens currently selected.
     */
    override fun getCameraCmos(): CameraCMOS? {
        // If cameraType is null the argument is never evaluated, so the lens is not read; if the
        // lens is null, the elvis return exits the whole method before cmos is called.
        return cameraType?.cmos(
            cameraContract.currentLens?.toCameraVideoStreamSource() ?: return null
        )
    }

    override fun getFlightLogDirPath(): String? {
        // runCatching turns any exception from the SDK singleton or the storage lookup into a null
        // result.
        return runCatching {
            // Prefer DJI SDK-provided directory when available, else fallback to app external files dir
            var path = FlightLogManager.getInstance()?.flightRecordPath
                ?.takeIf { it.isNotBlank() }

            // A blank SDK path is treated like a missing one, so only a non-blank path skips this
            // fallback.
            if (path == null) {
                // When external storage is unavailable getExternalFilesDir returns null and the
                // method returns null; otherwise, with a files dir of /x/files, the result is
                // /x/files/DJI/FlightRecord.
                path = context.getExternalFilesDir(null)?.let {
                    it.absolutePath + File.separator + "DJI" + File.separator + "FlightRecord"
                }
            }
            path
        }.getOrNull()
    }

    override fun getCurrentKeyLog(): Int? {
        return keyManager.get(FlightControllerKey.KeyFlightLogIndex)
    }

    override fun getTotalFlightDistance(): Double? {
        return keyManager.get(FlightControllerKey.KeyAircraftTotalFlightDistance)
    }

}
