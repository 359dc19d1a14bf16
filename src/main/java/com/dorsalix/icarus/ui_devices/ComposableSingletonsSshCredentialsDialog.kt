/*
 * Supplies fixed composable lambdas for an SSH credentials dialog: a title, username and password
 * hints, and Skip and Configure labels. The labels are RowScope lambdas that uppercase their
 * localized strings; the others draw plain Text.
 */
package com.dorsalix.icarus.ui_devices

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.dorsalix.icarus.core_common.R

/**
 * Shared composable lambdas used by SshCredentialsDialog.
 */
internal object ComposableSingletonsSshCredentialsDialog {
/**
 * Kotlin's uppercase() ignores the device locale, so casing does not follow language-specific
 * rules.
 */
internal val skipButtonContent: @Composable RowScope.() -> Unit = {
Text(stringResource(R.string.skip).uppercase()) }

internal val usernameHintText: @Composable () -> Unit = {
Text(stringResource(R.string.ssh_username_hint)) }

internal val passwordHintText: @Composable () -> Unit = {
Text(stringResource(R.string.ssh_password_hint)) }

internal val titleText: @Composable () -> Unit = {
Text(stringResource(R.string.ssh_credentials_title)) }

internal val configureButtonContent: @Composable RowScope.() -> Unit = {
Text(stringResource(R.string.ssh_configure_action).uppercase()) }
}
