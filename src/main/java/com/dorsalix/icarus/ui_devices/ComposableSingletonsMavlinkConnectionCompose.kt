/*
 * Provides one preview lambda that draws MavlinkConnectionCompose as connected over Wi-Fi, with
 * fixed sample values and callbacks that do nothing.
 */
package com.dorsalix.icarus.ui_devices

import androidx.compose.runtime.Composable
import com.dorsalix.icarus.core_sdk_architecture.CameraNetworkSetupState
import com.dorsalix.icarus.core_sdk_architecture.DroneConnectionType

/**
 * Shared composable lambdas used by MavlinkConnectionCompose.
 */
internal object ComposableSingletonsMavlinkConnectionCompose {
/**
 * resolveAddress falls back to an empty string, so a type without a defaultAddress still yields a
 * String.
 */
internal val previewConnectedWifi: @Composable () -> Unit = {
MavlinkConnectionCompose(selectedType = DroneConnectionType.Wifi, address = "udpout://192.168.1.184:14561", isConnected = true, isConnecting = false, onConnect = { _, _ -> }, resolveAddress = { it.defaultAddress ?: "" }, cameraNetworkSetupState = CameraNetworkSetupState.Idle, videoStreamUri = "rtsp://192.168.1.184:8555/camera") }
}
