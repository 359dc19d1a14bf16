package com.dorsalix.icarus.ui_screen_autofly.toprightpanel

import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** Size of a top-right panel button, the rounding of its corners and the gap between controls. */
internal val buttonSize = 36.dp
internal val buttonCorner = 6.dp
internal val panelGap = 4.dp

/** Converts dp to whole pixels at this density, for popup offsets. */
internal fun Density.roundToPx(dp: Dp): Int = dp.roundToPx()
