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
/**
 * Cancel button content. uppercase() is locale-invariant, so the label casing is the same in every
 * locale.
 */
internal val lambda_1691140933: @Composable RowScope.() -> Unit = {
Text(stringResource(R.string.cancel).uppercase()) }

internal val lambda_minus_1942258597: @Composable () -> Unit = {
Text(stringResource(R.string.connection_address_hint)) }

/**
 * A Wifi dialog whose pending address listens on all interfaces at port 14550. Connect and cancel
 * do nothing here.
 */
internal val lambda_1099477718: @Composable () -> Unit = {
        MavlinkConnectionDialog(
            initialType = DroneConnectionType.Wifi,
            initialAddress = "udpin://0.0.0.0:14550",
            resolveAddress = { it.defaultAddress.orEmpty() },
            onConnect = { _, _ -> },
            onDismiss = {},
        )
    }

internal val lambda_1383828682: @Composable () -> Unit = {
Text(stringResource(R.string.drone_connection_title)) }

/**
 * Confirm button content, uppercased like cancel.
 */
internal val lambda_1699139907: @Composable RowScope.() -> Unit = {
Text(stringResource(R.string.connect).uppercase()) }
}
