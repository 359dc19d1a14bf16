/*
 * Holds fixed composable lambdas for a connection dialog: a title, an address hint, uppercased
 * localized Cancel and Connect labels, and a Wi-Fi preview. Each is a val on an object, so it is
 * built once and the same instance is reused.
 */
package com.dorsalix.icarus.ui_devices

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.dorsalix.icarus.core_common.R
import com.dorsalix.icarus.core_sdk_architecture.DroneConnectionType

/**
 * Shared composable lambdas used by MavlinkConnectionDialog.
 */
internal object ComposableSingletonsMavlinkConnectionDialog {
internal val cancelButtonContent: @Composable RowScope.() -> Unit = {
Text(stringResource(R.string.cancel).uppercase()) }

internal val addressHintText: @Composable () -> Unit = {
Text(stringResource(R.string.connection_address_hint)) }

/**
 * The preview preselects Wi-Fi with a fixed initial address. orEmpty turns a missing
 * defaultAddress into an empty string, and both callbacks do nothing.
 */
internal val previewWifiDialog: @Composable () -> Unit = {
        MavlinkConnectionDialog(
            initialType = DroneConnectionType.Wifi,
            initialAddress = "udpin://0.0.0.0:14550",
            resolveAddress = { it.defaultAddress.orEmpty() },
            onConnect = { _, _ -> },
            onDismiss = {},
        )
    }

internal val titleText: @Composable () -> Unit = {
Text(stringResource(R.string.drone_connection_title)) }

internal val connectButtonContent: @Composable RowScope.() -> Unit = {
Text(stringResource(R.string.connect).uppercase()) }
}
