/*
 * Defines the app's font family from three bundled weights, and a Material 3 type scale that uses
 * that family in every style.
 */
package com.dorsalix.icarus.ui_common_compose.theme

import androidx.compose.material3.Typography
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import com.dorsalix.icarus.ui_common_compose.R

/**
 * Only Normal, Medium and Bold have font files. A style asking for any other weight gets the
 * nearest of these three.
 */
val rubik = FontFamily(
    Font(R.font.rubik, FontWeight.Normal),
    Font(R.font.rubik_medium, FontWeight.Medium),
    Font(R.font.rubik_bold, FontWeight.Bold),
)

/**
 * Material's default type scale, set in rubik.
 */
val autoflyTypography = Typography().run {
    // Each of the fifteen styles is copied with only the family changed, so sizes, weights, line
    // heights and letter spacing stay Material's defaults.
    copy(
        displayLarge = displayLarge.copy(fontFamily = rubik),
        displayMedium = displayMedium.copy(fontFamily = rubik),
        displaySmall = displaySmall.copy(fontFamily = rubik),
        headlineLarge = headlineLarge.copy(fontFamily = rubik),
        headlineMedium = headlineMedium.copy(fontFamily = rubik),
        headlineSmall = headlineSmall.copy(fontFamily = rubik),
        titleLarge = titleLarge.copy(fontFamily = rubik),
        titleMedium = titleMedium.copy(fontFamily = rubik),
        titleSmall = titleSmall.copy(fontFamily = rubik),
        bodyLarge = bodyLarge.copy(fontFamily = rubik),
        bodyMedium = bodyMedium.copy(fontFamily = rubik),
        bodySmall = bodySmall.copy(fontFamily = rubik),
        labelLarge = labelLarge.copy(fontFamily = rubik),
        labelMedium = labelMedium.copy(fontFamily = rubik),
        labelSmall = labelSmall.copy(fontFamily = rubik),
    )
}
