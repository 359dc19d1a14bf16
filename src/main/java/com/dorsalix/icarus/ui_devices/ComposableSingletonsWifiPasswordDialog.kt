/*
 * Holds fixed composable lambdas for a Wi-Fi password dialog: a password hint, plus uppercased
 * localized Skip and Connect labels for RowScope button slots.
 */
package com.dorsalix.icarus.ui_devices

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.dorsalix.icarus.core_common.R

/**
 * Shared composable lambdas used by WifiPasswordDialog.
 */
internal object ComposableSingletonsWifiPasswordDialog {
internal val skipButtonContent: @Composable RowScope.() -> Unit = {
Text(stringResource(R.string.skip).uppercase()) }

internal val passwordHintText: @Composable () -> Unit = {
Text(stringResource(R.string.wifi_password_hint)) }

/**
 * Uses the same connect string as the connection dialog's button.
 */
internal val connectButtonContent: @Composable RowScope.() -> Unit = {
Text(stringResource(R.string.connect).uppercase()) }
}
