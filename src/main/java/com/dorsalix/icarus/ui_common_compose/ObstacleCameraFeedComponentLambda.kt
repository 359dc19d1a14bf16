/*
 * Holds a composable lambda that shows ObstacleCameraFeedComponent enabled, labelled "Front" and
 * sized 200 by 120 dp, inside a padded dark box.
 */
package com.dorsalix.icarus.ui_common_compose

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.dorsalix.icarus.ui_common_compose.theme.autoflyBlack2

val ObstacleCameraFeedComponentLambda: @Composable () -> Unit = {
    Box(
        modifier = Modifier
            .background(autoflyBlack2)
            .padding(16.dp),
    ) {
        // Each callback ignores its arguments, so clicks and surface changes or destruction have
        // no effect here.
        ObstacleCameraFeedComponent(
            isEnabled = true,
            directionLabel = "Front",
            onClick = {},
            onSurfaceChanged = { _, _, _ -> },
            onSurfaceDestroyed = {},
            modifier = Modifier.size(200.dp, 120.dp)
        )
    }

}
