/*
 * Renders one tappable thermal palette tile: an extension function maps each AutoflyThermalPalette
 * constant to a preview drawable, and the composable uses it to show a cropped image above the
 * palette's name. The selected state comes from the ThermalPaletteOption passed in and only
 * changes the background colour. Clicks go straight to the caller's onClick, so the caller decides
 * what selection means and passes in the updated option.
 */
package com.dorsalix.icarus.ui_screen_autofly.thermal_pallete

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.dorsalix.icarus.core_common.R
import com.dorsalix.icarus.core_models.local.AutoflyThermalPalette
import com.dorsalix.icarus.core_models.local.screen.ThermalPaletteOption
import com.dorsalix.icarus.ui_common_compose.theme.white

/**
 * Fixed square for every preview; ContentScale.Crop fills it whatever the drawable's aspect ratio,
 * so tiles line up.
 */
private val SwatchSize = 80.dp
private val SelectedBackground = Color(0xFF3D3D3D)
private val UnselectedBackground = Color(0xFF111111)

/**
 * Used as an expression, this when over the enum must cover every constant, so adding a palette
 * fails to compile until it is mapped here.
 */
fun AutoflyThermalPalette.drawableRes(): Int? = when (this) {
    AutoflyThermalPalette.WHITE_HOT -> R.drawable.ic_thermal_filter_white_hot
    AutoflyThermalPalette.BLACK_HOT -> R.drawable.ic_thermal_filter_black_hot
    AutoflyThermalPalette.RED_HOT -> R.drawable.ic_thermal_filter_red_hot
    AutoflyThermalPalette.GREEN_HOT -> R.drawable.ic_thermal_filter_green_hot
    AutoflyThermalPalette.FUSION -> R.drawable.ic_thermal_filter_fusion
    AutoflyThermalPalette.RAINBOW -> R.drawable.ic_thermal_filter_rainbow
    AutoflyThermalPalette.IRONBOW1 -> R.drawable.ic_thermal_filter_ironbow1
    AutoflyThermalPalette.IRONBOW2 -> R.drawable.ic_thermal_filter_ironbow2
    AutoflyThermalPalette.ICE_FIRE -> R.drawable.ic_thermal_filter_ice_fire
    AutoflyThermalPalette.SEPIA -> R.drawable.ic_thermal_filter_sepia
    AutoflyThermalPalette.GLOWBOW -> R.drawable.ic_thermal_filter_glowbow
    AutoflyThermalPalette.COLOR1 -> R.drawable.ic_thermal_filter_color1
    AutoflyThermalPalette.COLOR2 -> R.drawable.ic_thermal_filter_color2
    AutoflyThermalPalette.RAIN -> R.drawable.ic_thermal_filter_rain
    AutoflyThermalPalette.HOT_SPOT -> R.drawable.ic_thermal_filter_hot_spot
    AutoflyThermalPalette.RAINBOW2 -> R.drawable.ic_thermal_filter_rainbow2
    AutoflyThermalPalette.GRAY -> R.drawable.ic_thermal_filter_gray
    AutoflyThermalPalette.METAL -> R.drawable.ic_thermal_filter_metal
    AutoflyThermalPalette.COLD_SPOT -> R.drawable.ic_thermal_filter_cold_spot
    // UNKNOWN has no preview, and the null result tells the swatch to skip the image.
    AutoflyThermalPalette.UNKNOWN -> null
}

@Composable
fun ThermalPaletteSwatch(
    option: ThermalPaletteOption,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val drawableRes = option.palette.drawableRes()
    // Background and clickable come before padding, so the colour and the tap area both cover the
    // 16 dp and 8 dp inset around the content.
    Column(
        modifier = modifier
            .background(
                color = if (option.isSelected) SelectedBackground else UnselectedBackground,
            )
            .clickable(
                onClick = onClick,
            )
            .padding(
                horizontal = 16.dp,
                vertical = 8.dp,
            ),
        verticalArrangement = Arrangement.spacedBy(4.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // With no drawable the Column holds only the Text, so that tile is shorter than the
        // others.
        drawableRes?.let {
            Image(
                painter = painterResource(it),
                contentDescription = option.palette.name,
                modifier = Modifier.size(SwatchSize),
                contentScale = ContentScale.Crop,
            )
        }

        // Shows the raw constant name, for example WHITE_HOT, rather than a localized string; the
        // image reuses it as its content description.
        Text(
            text = option.palette.name,
            color = white,
        )
    }
}
