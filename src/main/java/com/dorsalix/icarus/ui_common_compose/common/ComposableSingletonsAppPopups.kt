/*
 * Holds two composable lambdas, each of which draws a fixed text label inside a RowScope, for
 * buttons that show the single-select and grouped single-select popups.
 */
package com.dorsalix.icarus.ui_common_compose.common

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal val showSingleSelectPopupButtonContent: @Composable RowScope.() -> Unit = {
    Text(text = "Show SingleSelectPopup")
}

internal val showGroupedSingleSelectPopupButtonContent: @Composable RowScope.() -> Unit = {
    Text(text = "Show GroupedSingleSelectPopup")
}
