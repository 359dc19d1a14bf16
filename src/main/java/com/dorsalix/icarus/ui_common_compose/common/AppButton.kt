/*
 * Provides one reusable Material3 button and a set of design-time previews of it. AppButton gets
 * its label from a plain string or a string resource and picks the label color from the enabled
 * state unless the caller gives one. It draws at most one icon, preferring the vector over the
 * painter, and adds a gap only when a label follows. The label itself is drawn by AppLabel. Each
 * preview wraps the button in AppTheme and a background Surface, so it renders with the app's
 * colors and shapes.
 */
package com.dorsalix.icarus.ui_common_compose.common

import androidx.annotation.StringRes
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonColors
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dorsalix.icarus.ui_common_compose.theme.AppTheme

/**
 * Every parameter except onClick is optional. With no text, textRes, icon or iconVector, the
 * button renders with empty content. Colors, shape and padding go straight to the Material Button.
 */
@Composable
fun AppButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    text: String? = null,
    @StringRes textRes: Int? = null,
    textColor: Color? = null,
    icon: Painter? = null,
    iconVector: ImageVector? = null,
    colors: ButtonColors = ButtonDefaults.buttonColors(),
    shape: Shape = MaterialTheme.shapes.small,
    contentPadding: PaddingValues = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
    fontSize: TextUnit = 16.sp,
    fontWeight: FontWeight = FontWeight.Medium,
    textAlign: TextAlign = TextAlign.Start,
) {
    // A literal text wins over textRes, and stringResource is only called when text is null. For
    // example, text = "Save" plus any textRes gives "Save". If both are null, there is no label.
    val resolvedText = text ?: textRes?.let { stringResource(it) }

    // AppLabel is passed an explicit color, so that color has to follow the enabled state itself.
    // Enabled uses colors.contentColor and disabled uses colors.disabledContentColor. A non-null
    // textColor overrides both, and then the label keeps that color even when the button is
    // disabled.
    val resolvedTextColor = textColor ?: if (enabled) {
        colors.contentColor
    } else {
        colors.disabledContentColor
    }

    // The same colors object reaches Button, so the container switches between enabled and
    // disabled colors in step with the label color chosen above.
    Button(
        onClick = onClick,
        modifier = modifier,
        enabled = enabled,
        shape = shape,
        colors = colors,
        contentPadding = contentPadding,
    ) {
        // Only the first matching branch runs. If both iconVector and icon are set, the vector is
        // drawn and the painter is ignored. If neither is set, no icon and no spacer are drawn.
        when {
            iconVector != null -> {
                // The resolved text doubles as the icon's content description. On an icon-only
                // button it is null, so the icon has no description.
                Icon(
                    imageVector = iconVector,
                    contentDescription = resolvedText,
                    modifier = Modifier.size(ButtonDefaults.IconSize),
                )
                // The spacer is added only when a label will follow, so an icon-only button has no
                // trailing gap.
                if (resolvedText != null) {
                    Spacer(Modifier.size(ButtonDefaults.IconSpacing))
                }
            }
            icon != null -> {
                Icon(
                    painter = icon,
                    contentDescription = resolvedText,
                    modifier = Modifier.size(ButtonDefaults.IconSize),
                )
                if (resolvedText != null) {
                    Spacer(Modifier.size(ButtonDefaults.IconSpacing))
                }
            }
        }

        // This runs after the icon block, which places the label to the right of any icon inside
        // the button's content row.
        if (resolvedText != null) {
            AppLabel(
                text = resolvedText,
                color = resolvedTextColor,
                fontSize = fontSize,
                fontWeight = fontWeight,
                textAlign = textAlign,
            )
        }
    }
}

// Preview 1: Text Only
// Sample icons for the previews below.
private val iconSearch = com.dorsalix.icarus.ui_common_compose.R.drawable.ic_tune
/**
 * These vectors feed the iconVector parameter. The drawable id above becomes a Painter only inside
 * a preview, because painterResource must be called during composition.
 */
private val iconSearchVector = Icons.Filled.Search
private val iconSpeaker = Icons.Filled.Notifications

@Preview(name = "1 - Text Only")
@Composable
fun AppButtonPreview_TextOnly() {
    // AppTheme supplies the MaterialTheme values that the button's defaults read, and the Surface
    // paints the theme background behind it.
    AppTheme {
        Surface(color = MaterialTheme.colorScheme.background) {
            AppButton(
                onClick = {},
                text = "Button Text",
            )
        }
    }
}

// Preview 2: Icon Only (using Painter)
@Preview(name = "2 - Icon Only")
@Composable
fun AppButtonPreview_IconOnly() {
    AppTheme {
        Surface(color = MaterialTheme.colorScheme.background) {
            // With no text, the icon is drawn without a spacer or label. The uniform 12.dp padding
            // replaces the default 16.dp horizontal and 8.dp vertical.
            AppButton(
                onClick = {},
                icon = painterResource(iconSearch),
                contentPadding = PaddingValues(12.dp),
            )
        }
    }
}

// Preview 3: Text + Icon
@Preview(name = "3 - Text + Icon")
@Composable
fun AppButtonPreview_TextAndIcon() {
    AppTheme {
        Surface(color = MaterialTheme.colorScheme.background) {
            // This exercises the full content path: the vector icon, then the IconSpacing gap,
            // then the "Save" label.
            AppButton(
                onClick = {},
                text = "Save",
                iconVector = iconSearchVector,
            )
        }
    }
}

// Preview 5: Disabled Text Only
@Preview(name = "5 - Disabled")
@Composable
fun AppButtonPreview_Disabled() {
    AppTheme {
        Surface(color = MaterialTheme.colorScheme.background) {
            // enabled = false with no textColor makes the label take colors.disabledContentColor,
            // and Button also ignores clicks.
            AppButton(
                onClick = {},
                text = "Disabled Button",
                enabled = false,
            )
        }
    }
}

// Preview 6: Disabled with Icon
@Preview(name = "6 - Disabled + Icon")
@Composable
fun AppButtonPreview_DisabledWithIcon() {
    // Passing darkTheme = false pins the light palette for this preview.
    AppTheme(darkTheme = false) {
        Surface(color = MaterialTheme.colorScheme.background) {
            AppButton(
                onClick = {},
                text = "Disabled with Icon",
                iconVector = iconSpeaker,
                enabled = false,
            )
        }
    }
}

// Preview 7: Custom Colors (Red Button)
@Preview(name = "7 - Custom Colors")
@Composable
fun AppButtonPreview_CustomColors() {
    AppTheme {
        Surface(color = MaterialTheme.colorScheme.background) {
            // No textColor is given, so the label takes contentColor Black from these colors.
            AppButton(
                onClick = {},
                text = "Delete",
                colors = ButtonDefaults.buttonColors(
                    containerColor = Color.Red,
                    contentColor = Color.Black,
                ),
            )
        }
    }
}

// Preview 8: Rounded Shape (Highly rounded)
@Preview(name = "8 - Rounded Shape")
@Composable
fun AppButtonPreview_RoundedShape() {
    AppTheme {
        Surface(color = MaterialTheme.colorScheme.background) {
            AppButton(
                onClick = {},
                text = "Rounded Button",
                shape = RoundedCornerShape(24.dp),
            )
        }
    }
}

// Preview 9: Long Text
@Preview(name = "9 - Long Text")
@Composable
fun AppButtonPreview_LongText() {
    AppTheme {
        Surface(color = MaterialTheme.colorScheme.background) {
            // This pairs a long label with an icon to show how the label sits in the remaining
            // width beside the icon.
            AppButton(
                onClick = {},
                text = "This Is A Very Long Button Text That Might Wrap",
                iconVector = iconSearchVector,
            )
        }
    }
}

// Preview 10: Custom Padding
@Preview(name = "10 - Custom Padding")
@Composable
fun AppButtonPreview_CustomPadding() {
    AppTheme {
        Surface(color = MaterialTheme.colorScheme.background) {
            AppButton(
                onClick = {},
                text = "Padded",
                contentPadding = PaddingValues(horizontal = 24.dp, vertical = 12.dp),
            )
        }
    }
}

// Preview 11: Small Text Style
@Preview(name = "11 - Small Text Style")
@Composable
fun AppButtonPreview_SmallTextStyle() {
    AppTheme {
        Surface(color = MaterialTheme.colorScheme.background) {
            // Only the text style changes here, while shape, padding and colors keep their
            // defaults.
            AppButton(
                onClick = {},
                text = "Small Text",
                fontSize = 14.sp,
                fontWeight = FontWeight.Normal,
            )
        }
    }
}

// Preview 12: Multiple Buttons Inline
@Preview(name = "12 - Multiple Inline")
@Composable
fun AppButtonPreview_Multiple() {
    AppTheme {
        Surface(color = MaterialTheme.colorScheme.background) {
        }
    }
}

// Preview 13: Dark Theme
@Preview(name = "13 - Dark Theme")
@Composable
fun AppButtonPreview_DarkTheme() {
    // Passing darkTheme = true pins the dark palette, so the background Surface shows the dark
    // colors.
    AppTheme(darkTheme = true) {
        Surface(color = MaterialTheme.colorScheme.background) {
        }
    }
}

// Preview 14: Full Screen Example
@Preview(name = "14 - Full Screen", showSystemUi = true, showBackground = true)
@Composable
fun AppButtonPreview_FullScreen() {
    // fillMaxSize together with showSystemUi makes the Surface fill a full device frame.
    AppTheme(darkTheme = false) {
        Surface(
            modifier = Modifier.fillMaxSize(),
            color = MaterialTheme.colorScheme.background,
        ) {
        }
    }
}
