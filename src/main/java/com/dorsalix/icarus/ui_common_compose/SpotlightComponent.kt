/*
 * Draws a compact strip with a fixed in-progress label beside a stop button, and calls onStop when
 * the button is pressed. The label and the button share one 42dp row, and the label takes whatever
 * width the button leaves. The preview renders the strip inside the app theme.
 */
package com.dorsalix.icarus.ui_common_compose

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.TextAutoSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dorsalix.icarus.core_models.local.AutoflySpotlightState
import com.dorsalix.icarus.ui_common_compose.common.AppButton
import com.dorsalix.icarus.ui_common_compose.theme.AppTheme
import com.dorsalix.icarus.ui_common_compose.theme.AppThemePreview
import com.dorsalix.icarus.ui_common_compose.theme.white
import com.dorsalix.icarus.core_common.R as CoreR

@Composable
fun SpotlightComponent(
    modifier: Modifier = Modifier,
    state: AutoflySpotlightState,
    onStop: () -> Unit = {},
) {
    Surface(modifier = modifier, shape = MaterialTheme.shapes.small) {
        // The text colour is fixed to white instead of coming from the theme, so the label stays
        // white under every theme.
        val textColor = white

        // The fixed 42dp height minus 4dp of padding at the top and bottom leaves 34dp for the
        // label and the button.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(42.dp)
                .padding(horizontal = 8.dp, vertical = 4.dp),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) gives the label all the width the button leaves. Auto-sizing steps
            // between 12sp and 8sp to fit within two lines, and any text still too long is
            // clipped.
            Text(
                modifier = Modifier.weight(1f),
                text = stringResource(R.string.spotlight_in_progress),
                lineHeight = MaterialTheme.typography.labelLarge.fontSize,
                style = MaterialTheme.typography.labelLarge,
                overflow = TextOverflow.Clip,
                color = textColor,
                maxLines = 2,
                autoSize = TextAutoSize.StepBased(
                    minFontSize = 8.sp,
                    maxFontSize = 12.sp,
                )
            )

            // The button fills the 34dp content height less 2dp above and below, so it is 30dp
            // tall.
            AppButton(
                modifier = Modifier
                    .fillMaxHeight()
                    .padding(vertical = 2.dp),
                onClick = onStop,
                text = stringResource(CoreR.string.stop),
                contentPadding = PaddingValues(horizontal = 12.dp, vertical = 4.dp),
                fontSize = 14.sp,
            )
        }
    }
}

/**
 * The preview wraps the component in AppTheme and a Surface so the theme's shapes and colours
 * apply.
 */
@Composable
@AppThemePreview
private fun SpotlightComponentPreview() {
    AppTheme {
        Surface {
            SpotlightComponent(
                state = AutoflySpotlightState(isExecuting = true),
                onStop = {})
        }
    }
}
