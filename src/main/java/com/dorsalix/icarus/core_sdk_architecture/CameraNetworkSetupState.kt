package com.dorsalix.icarus.core_sdk_architecture

/**
 * Progress / outcome of a camera SSID scan + join.
 */
sealed class CameraNetworkSetupState {
    data object Idle : CameraNetworkSetupState()

    data object Scanning : CameraNetworkSetupState()

    /**
     * Carries the SSIDs the scan returned. A scan with none is reported as ScanFoundNone.
     */
    data class NetworksFound(val ssids: List<String>) : CameraNetworkSetupState()

    /** Scan finished with no SSIDs. */
    data object ScanFoundNone : CameraNetworkSetupState()

    data class Joining(val ssid: String) : CameraNetworkSetupState()

    /**
     * Names the SSID whose join failed, together with a text reason.
     */
    data class JoinFailed(val ssid: String, val reason: String) : CameraNetworkSetupState()

    data object AwaitingSshCredentials : CameraNetworkSetupState()

    data object ConfiguringMavfwd : CameraNetworkSetupState()

    /** mavfwd configuration succeeded. */
    data object MavfwdConfigured : CameraNetworkSetupState()

    data class MavfwdConfigFailed(val reason: String) : CameraNetworkSetupState()

    data class Joined(val ssid: String) : CameraNetworkSetupState()

    /** Reconnecting to the given SSID. */
    data class Reconnecting(val ssid: String) : CameraNetworkSetupState()

    /** Camera scan/join is not available. */
    data object Unsupported : CameraNetworkSetupState()
}
