/*
 * Holds fixed composable lambdas for a camera network picker dialog: an uppercased localized
 * Cancel label, a title, and a confirm slot that draws nothing.
 */
package com.dorsalix.icarus.ui_devices

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.dorsalix.icarus.core_common.R

/**
 * Shared composable lambdas used by CameraNetworkPickerDialog.
 */
internal object ComposableSingletonsCameraNetworkPickerDialog {
internal val cancelButtonContent: @Composable RowScope.() -> Unit = {
Text(stringResource(R.string.cancel).uppercase()) }

/**
 * The empty body emits no UI, so the confirm button slot stays blank.
 */
internal val emptyConfirmButton: @Composable () -> Unit = {
 }

internal val titleText: @Composable () -> Unit = {
Text(stringResource(R.string.camera_network_pick_title)) }
}
