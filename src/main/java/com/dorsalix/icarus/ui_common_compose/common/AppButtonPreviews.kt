/*
 * Renders AppButton in Android Studio design previews with different sets of its optional
 * parameters, singly and grouped in columns. Each function is private and takes no arguments, so
 * only the @Preview tooling reaches it. Icons come from the core_common R drawables, so those
 * resources must exist for these previews to compile. Every onClick is an empty lambda because a
 * preview only draws the button.
 */
package com.dorsalix.icarus.ui_common_compose.common

import android.content.res.Configuration
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.dorsalix.icarus.core_common.R

/**
 * showBackground draws a plain background behind the composable, and name is the label shown in
 * the preview pane.
 */
@Preview (showBackground = true, name = "Default Button")
@Composable
private fun ClickMeButton() {
    AppButton(
        onClick = { },
        text = "Click Me"
    )
}

@Preview (showBackground = true, name = "Icon-only Button")
@Composable
private fun StarIconButton() {
    // The text argument is left out here, so AppButton's text parameter must have a default.
    AppButton(
        onClick = { },
        icon = painterResource(R.drawable.ic_star)
    )
}

@Preview (showBackground = true, name = "Text + Icon Button")
@Composable
private fun FavoritesButton() {
    AppButton(
        onClick = { },
        text = "Add to Favorites",
        icon = painterResource(R.drawable.ic_photo_camera)
    )
}

@Preview (showBackground = true, name = "Disabled Button")
@Composable
private fun DisabledButton() {
    // The only change from the default preview is enabled = false, so the two can be compared
    // directly.
    AppButton(
        onClick = { },
        text = "Disabled Button",
        enabled = false
    )
}

@Preview (showBackground = true, name = "Disabled Icon Button")
@Composable
private fun DisabledIconButton() {
    AppButton(
        onClick = { },
        text = "Disabled",
        icon = painterResource(R.drawable.ic_aircraft_24px),
        enabled = false
    )
}

@Preview (showBackground = true, name = "Custom Colors Button")
@Composable
private fun CustomColorsButton() {
    // Only the container and content colours are set here, so the disabled colours keep their
    // Material 3 defaults.
    AppButton(
        onClick = { },
        text = "Custom Colors",
        colors = ButtonDefaults.buttonColors(
            containerColor = Color.Red,
            contentColor = Color.White
        )
    )
}

@Preview (showBackground = true, name = "Rounded Button")
@Composable
private fun RoundedButton() {
    AppButton(
        onClick = { },
        text = "Rounded Button",
        shape = CircleShape
    )
}

@Preview (showBackground = true, name = "Long Text Button")
@Composable
private fun LongTextButton() {
    // The fixed 200.dp width is narrower than this label needs, so the text must lay out within
    // that bound.
    AppButton(
        onClick = { },
        text = "This is a very long button text that might wrap",
        modifier = Modifier.width(200.dp)
    )
}

@Preview (showBackground = true, name = "Large Padding Button")
@Composable
private fun LargePaddingButton() {
    // The content gets 32dp on the left and right and 16dp on the top and bottom.
    AppButton(
        onClick = { },
        text = "Large Padding",
        contentPadding = PaddingValues(horizontal = 32.dp, vertical = 16.dp)
    )
}

@Preview (showBackground = true, name = "Small Text Button")
@Composable
private fun SmallTextButton() {
    AppButton(
        onClick = { },
        text = "Small Text",
    )
}

@Preview (showBackground = true, name = "Button with Custom Spacing")
@Composable
private fun ButtonColumn() {
    // spacedBy(8.dp) leaves three 8dp gaps between the four buttons.
    Column(
        modifier = Modifier.padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        AppButton(
            onClick = { },
            text = "Primary Action"
        )
        AppButton(
            onClick = { },
            text = "Secondary",
            colors = ButtonDefaults.outlinedButtonColors()
        )
        AppButton(
            onClick = { },
            text = "With Icon",
            icon = painterResource(R.drawable.ic_download)
        )
        AppButton(
            onClick = { },
            text = "Disabled",
            enabled = false
        )
    }
}

/**
 * UI_MODE_NIGHT_YES renders with the night configuration, so dark-mode resources and themes are
 * used.
 */
@Preview (
    showBackground = true,
    name = "Dark Theme Button",
    uiMode = Configuration.UI_MODE_NIGHT_YES
)
@Composable
private fun DarkThemeButtons() {
    // Surface paints a background from the current Material theme, so the area behind the buttons
    // follows the night mode instead of relying on showBackground.
    Surface {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            AppButton(
                onClick = { },
                text = "Dark Theme Button"
            )
            AppButton(
                onClick = { },
                text = "With Icon",
                icon = painterResource(R.drawable.ic_star)
            )
        }
    }
}

@Preview (showBackground = true, name = "Width ")
@Composable
private fun WidthButtons() {
    // fillMaxSize makes the column span the preview, so the first button stretches to the full
    // width minus 16dp on each side, while CenterHorizontally centres the narrower buttons.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        AppButton(
            onClick = { },
            text = "Full Width",
            modifier = Modifier.fillMaxWidth()
        )
        AppButton(
            onClick = { },
            text = "Normal Width"
        )
        // CircleShape on a square 56.dp size makes a circle 56dp across.
        AppButton(
            onClick = { },
            icon = painterResource(R.drawable.ic_add_location_alt),
            shape = CircleShape,
            modifier = Modifier.size(56.dp), // floating button size
            contentPadding = PaddingValues(0.dp) // remove padding so icon centers perfectly
        )
    }
}
