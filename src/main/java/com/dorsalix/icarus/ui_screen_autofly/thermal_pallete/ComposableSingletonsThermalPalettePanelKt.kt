/*
 * Holds one shared composable lambda that draws the common close icon, tinted white and with no
 * content description, so every caller reuses the same instance.
 */
package com.dorsalix.icarus.ui_screen_autofly.thermal_pallete

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import com.dorsalix.icarus.core_common.R
import com.dorsalix.icarus.ui_common_compose.theme.white

internal object ComposableSingletonsThermalPalettePanelKt {

    @JvmField internal var closeIcon: @Composable (() -> Unit) = { Icon(painterResource(R.drawable.ic_close_black_24dp), contentDescription = null, tint =  white) }
}
