package com.dorsalix.icarus.ui_common_compose.common

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.PreviewLightDark
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dorsalix.icarus.ui_common_compose.theme.AppTheme

/**
 * A simple Icon + Label component that places an icon at the start or end (and the icon is optional).
 *
 * Provide either an [ImageVector] or a [Painter]; the painter wins if both are given.
 *
 * @param text Label text (non-clickable).
 * @param modifier Modifier for layout/positioning/scaling adjustments if needed. If scaling, be sure to set text size.
 * @param icon Optional painter-based icon.
 * @param iconVector Optional vector icon.
 * @param iconSize Size for the icon (defaults to 24.dp).
 * @param fontSize Font size for text in sp (defaults to 16.sp).
 * @param fontWeight Font weight for text (defaults to [FontWeight.Normal]).
 * @param iconColor Tint for the icon.
 * @param textColor Color for the label text.
 * @param spacing Space between icon and text (defaults to 8.dp).
 * @param iconAtEnd If true, icon is placed after text; otherwise before text.
 * @param contentDescription Accessibility text for the icon (falls back to [text]).
 */
@Composable
fun IconLabel(
    text: String,
    modifier: Modifier = Modifier,
    icon: Painter? = null,
    iconVector: ImageVector? = null,
    iconSize: Dp = 24.dp,
    fontSize: TextUnit = 16.sp,
    fontWeight: FontWeight = FontWeight.Normal,
    iconColor: Color = LocalContentColor.current,
    textColor: Color = LocalContentColor.current,
    spacing: Dp = 8.dp,
    iconAtEnd: Boolean = false,
    contentDescription: String? = null
) {
    // Centering vertically lines up the icon, 24.dp by default, with text whose line height
    // differs at 16.sp or any custom size.
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        if (!iconAtEnd) {
            // The spacer sits inside this check, so a text-only label gets no stray gap before the
            // text.
            if (icon != null || iconVector != null) {
                IconForLabel(
                    icon = icon,
                    iconVector = iconVector,
                    contentDescription = contentDescription ?: text,
                    modifier = Modifier.size(iconSize),
                    tint = iconColor
                )
                // The spacer follows the icon here and precedes it at the end, so the gap always
                // falls between icon and text.
                Spacer(Modifier.width(spacing))
            }
        }

        // The label is always drawn, even when text is empty, so the row keeps its text slot.
        AppLabel(
            text = text,
            color = textColor,
            fontSize = fontSize,
            fontWeight = fontWeight
        )

        // Checked separately from the leading case; with exactly one branch taken, the icon is
        // drawn once at most.
        if (iconAtEnd) {
            if (icon != null || iconVector != null) {
                // Same gap as the leading case, placed before the icon so it stays between text
                // and icon.
                Spacer(Modifier.width(spacing))
                IconForLabel(
                    icon = icon,
                    iconVector = iconVector,
                    contentDescription = contentDescription ?: text,
                    modifier = Modifier.size(iconSize),
                    tint = iconColor
                )
            }
        }
    }
}

/**
 * Draws nothing when both icon sources are null; callers check for an icon first, so the spacer
 * never appears on its own.
 */
@Composable
private fun IconForLabel(
    icon: Painter?,
    iconVector: ImageVector?,
    contentDescription: String,
    modifier: Modifier,
    tint: Color,
) {
    // The painter is checked first, so when both a painter and a vector are given, the painter is
    // drawn and the vector is ignored.
    if (icon != null) {
        Icon(
            painter = icon,
            contentDescription = contentDescription,
            modifier = modifier,
            tint = tint
        )
    } else if (iconVector != null) {
        Icon(
            imageVector = iconVector,
            contentDescription = contentDescription,
            modifier = modifier,
            tint = tint
        )
    }
}

/* -------------------- Previews -------------------- */

@PreviewLightDark
@Composable
fun PreviewIconLabelTextOnly() {
    // Each preview renders in both light and dark themes through PreviewLightDark, so theme colors
    // such as errorColor show in both modes.
    AppTheme {
        Column(
            modifier = Modifier.padding(AppTheme.dimensions.paddingLarge),
            verticalArrangement = Arrangement.spacedBy(AppTheme.dimensions.paddingMedium)
        ) {
            IconLabel(text = "Title")
        }
    }
}

@PreviewLightDark
@Composable
fun PreviewIconLabelWithIconStart() {
    AppTheme {
        Column(
            modifier = Modifier.padding(AppTheme.dimensions.paddingLarge),
            verticalArrangement = Arrangement.spacedBy(AppTheme.dimensions.paddingMedium)
        ) {
            IconLabel(
                text = "Settings",
                iconVector = Icons.Filled.Settings
            )
        }
    }
}

@PreviewLightDark
@Composable
fun PreviewIconLabelWithIconEnd() {
    AppTheme {
        Column(
            modifier = Modifier.padding(AppTheme.dimensions.paddingLarge),
            verticalArrangement = Arrangement.spacedBy(AppTheme.dimensions.paddingMedium)
        ) {
            IconLabel(
                text = "Status",
                iconVector = Icons.Filled.CheckCircle,
                iconAtEnd = true
            )
        }
    }
}

@PreviewLightDark
@Composable
fun PreviewIconLabelCustomColors() {
    AppTheme {
        Column(
            modifier = Modifier.padding(AppTheme.dimensions.paddingLarge),
            verticalArrangement = Arrangement.spacedBy(AppTheme.dimensions.paddingMedium)
        ) {
            // Icon and text get the same theme color here, overriding the LocalContentColor
            // defaults that both parameters would otherwise take.
            IconLabel(
                text = "Error",
                iconVector = Icons.Filled.Info,
                iconColor = AppTheme.colorScheme.errorColor,
                textColor = AppTheme.colorScheme.errorColor
            )
            IconLabel(
                text = "Success",
                iconVector = Icons.Filled.CheckCircle,
                iconColor = AppTheme.colorScheme.successColor,
                textColor = AppTheme.colorScheme.successColor
            )
        }
    }
}

@PreviewLightDark
@Composable
fun PreviewIconLabelAllVariants() {
    AppTheme {
        Column(
            modifier = Modifier.padding(AppTheme.dimensions.paddingLarge),
            verticalArrangement = Arrangement.spacedBy(AppTheme.dimensions.paddingMedium)
        ) {
            IconLabel(text = "Text Only")
            IconLabel(text = "Icon Start", iconVector = Icons.Filled.Settings)
            IconLabel(text = "Icon End", iconVector = Icons.Filled.CheckCircle, iconAtEnd = true)
        }
    }
}
