/*
 * Builds the app's Material 3 theme from the palette constants. There are two color schemes, and
 * the AppTheme function picks one by a flag and wraps content in MaterialTheme with the shared
 * shapes and typography. An object with the same name holds fixed dimensions and status colors
 * that do not depend on that flag.
 */
package com.dorsalix.icarus.ui_common_compose.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Brand blue, green and orange fill the primary, secondary and tertiary roles; the container
 * colors are literal values that are not taken from the palette.
 */
val DarkColorScheme =
    darkColorScheme(
        primary = AutoflyBlue,
        onPrimary = White,
        primaryContainer = Color(0xFF004A7F),
        onPrimaryContainer = Color(0xFFCDE5FF),
        inversePrimary = AutoflyBlue,

        // Secondary
        secondary = AutoflyGreen,
        onSecondary = White,
        secondaryContainer = Color(0xFF00522A),
        onSecondaryContainer = Color(0xFF79F8A4),

        // Tertiary
        tertiary = Orange,
        onTertiary = White,
        tertiaryContainer = Color(0xFF7F3D00),
        onTertiaryContainer = Color(0xFFFFDBC7),

        background = AutoflyBlack2,
        onBackground = White,
        surface = AutoflyBlack1,
        onSurface = White,

        // Variant
        surfaceVariant = PanelBackgroundDark,
        onSurfaceVariant = White60,
        surfaceTint = AutoflyBlue,
        inverseSurface = AutoflyLightGray1,
        inverseOnSurface = PrimaryTextLight,

        // Error
        error = AutoflyRed,
        onError = White,
        errorContainer = Color(0xFF93000A),
        onErrorContainer = Color(0xFFFFDAD6),
        outline = AutoflyGray,
        outlineVariant = AutoflyGray,
        scrim = Color.Black.copy(.4f),
    )

/**
 * Same accent roles as the dark scheme, but the background and surface switch to light gray and
 * white with dark text.
 */
val LightColorScheme =
    lightColorScheme(
        primary = AutoflyBlue,
        onPrimary = White,
        primaryContainer = Color(0xFFD1E4FF),
        onPrimaryContainer = Color(0xFF001D36),
        inversePrimary = AutoflyBlue,

        // Secondary
        secondary = AutoflyGreen,
        onSecondary = White,
        secondaryContainer = Color(0xFFB7F39B),
        onSecondaryContainer = Color(0xFF002205),

        // Tertiary
        tertiary = Orange,
        onTertiary = White,
        tertiaryContainer = Color(0xFFFFDBC7),
        onTertiaryContainer = Color(0xFF370E00),

        // Background
        background = AutoflyLightGray1,
        onBackground = PrimaryTextLight,

        // Surface
        surface = White,
        onSurface = PrimaryTextLight,

        // Variant
        surfaceVariant = Color(0xFFE0E2EC),
        onSurfaceVariant = AutoflyGray,
        surfaceTint = AutoflyBlue,
        inverseSurface = AutoflyBlack2,
        inverseOnSurface = White,

        // Error
        error = AutoflyRed,
        onError = White,
        errorContainer = Color(0xFFFFDAD6),
        onErrorContainer = Color(0xFF410002),
        outline = AutoflyLightGray2,
        outlineVariant = Color(0xFFC4C6CF),
        scrim = Color.Black.copy(.4f),
    )

@Composable
fun AppTheme(
    darkTheme: Boolean = true, // Default to dark theme
    content: @Composable () -> Unit,
) {
    // True selects DarkColorScheme and false selects LightColorScheme; because the default is
    // true, a caller that passes only content gets the dark scheme.
    val colorScheme =
        when {
            darkTheme -> DarkColorScheme
            else -> LightColorScheme
        }

    // Content reads these values through MaterialTheme.colorScheme, shapes and typography, so it
    // follows the scheme chosen above.
    MaterialTheme(
        colorScheme = colorScheme,
        shapes = AppShapes,
        typography = autoflyTypography,
        content = content,
    )
}

/**
 * Fixed theme values that previews read as AppTheme.dimensions and AppTheme.colorScheme.
 */
object AppTheme {
    /**
     * The object shares its name with the function: AppTheme { } calls the function, while
     * AppTheme.dimensions reads this fixed instance.
     */
    val dimensions = AppDimensions()
    val colorScheme = AppStatusColors()
}

/**
 * Defaults are 8dp and 16dp; copy() produces variants without changing the shared instance.
 */
data class AppDimensions(
    val paddingMedium: Dp = 8.dp,
    val paddingLarge: Dp = 16.dp,
)

/**
 * These defaults match the error and secondary colors in both schemes.
 */
data class AppStatusColors(
    val errorColor: Color = AutoflyRed,
    val successColor: Color = AutoflyGreen,
)
