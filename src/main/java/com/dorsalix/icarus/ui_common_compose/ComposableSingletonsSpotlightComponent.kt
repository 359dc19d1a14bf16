/*
 * A private composable lambda renders SpotlightComponent at full width with 16.dp padding, using a
 * constant spotlight state.
 */
package com.dorsalix.icarus.ui_common_compose

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.dorsalix.icarus.core_models.local.AutoflySpotlightState

/**
 * Only isExecuting is set; every other spotlight field keeps its default.
 */
private val spotlightLambda = @Composable {
    // The state never changes, so this content has nothing that triggers recomposition on its own.
    SpotlightComponent(
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp),
        state = AutoflySpotlightState(isExecuting = true)
    )
}
