/*
 * Holds preview lambdas that render HoldToConfirmButton at full width with 16dp padding and an
 * empty onConfirmed callback, so a completed hold has no effect.
 */
package com.dorsalix.icarus.ui_common_compose.common

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal val holdToLandButtonPreview: @Composable () -> Unit = {
    HoldToConfirmButton(text = "Hold to land", onConfirmed = { }, modifier = Modifier.fillMaxWidth().padding(16.dp))
}

internal val holdToLandButtonExplicitFlagPreview: @Composable () -> Unit = {
    HoldToConfirmButton(text = "Hold to land", onConfirmed = { }, modifier = Modifier.fillMaxWidth().padding(16.dp), false)
}
