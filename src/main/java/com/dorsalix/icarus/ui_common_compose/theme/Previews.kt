package com.dorsalix.icarus.ui_common_compose.theme

import android.content.res.Configuration
import androidx.compose.ui.tooling.preview.Preview

/**
 * Previews a composable in the light and the dark system theme.
 */
@Preview(name = "Light", uiMode = Configuration.UI_MODE_NIGHT_NO)
@Preview(name = "Dark", uiMode = Configuration.UI_MODE_NIGHT_YES)
annotation class AppThemePreview

/**
 * Previews a single component on a background.
 */
@Preview(showBackground = true)
annotation class PreviewComponent
