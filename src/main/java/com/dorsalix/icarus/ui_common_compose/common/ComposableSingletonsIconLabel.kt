/*
 * Holds composable lambdas that each render IconLabel in one setup: text only, icon before the
 * text, icon after the text, and custom text and icon colors. The last lambda stacks four preview
 * functions in a column with 16dp padding and 8dp gaps between them.
 */
package com.dorsalix.icarus.ui_common_compose.common

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.dorsalix.icarus.ui_common_compose.R

internal val iconLabelTextOnlyContent: @Composable () -> Unit = {
    IconLabel(text = "Simple Text")
}

internal val iconLabelWithIconStartContent: @Composable () -> Unit = {
    IconLabel(text = "Star", icon = painterResource(id = R.drawable.ic_check_circle_24px), iconAtEnd = false)
}

internal val iconLabelWithIconEndContent: @Composable () -> Unit = {
    IconLabel(text = "End Icon", icon = painterResource(id = R.drawable.ic_info), iconAtEnd = true)
}

internal val iconLabelCustomColorsContent: @Composable () -> Unit = {
    IconLabel(
        text = "Colored",
        icon = painterResource(id = R.drawable.ic_air),
        textColor = Color( 4293227379 ),
        iconColor = Color( 4279858898 ),
        iconAtEnd = false,
    )
}

internal val iconLabelAllPreviewsContent: @Composable () -> Unit = {
    Column(
        modifier = Modifier.padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // These preview functions are called directly as composables, and their call order sets
        // their top-to-bottom order in the column.
        PreviewIconLabelTextOnly()
        PreviewIconLabelWithIconStart()
        PreviewIconLabelWithIconEnd()
        PreviewIconLabelCustomColors()
    }
}
