/*
 * Defines the app's fixed palette as Compose colors. Each hex literal is read as alpha, red, green
 * and blue bytes, so the 0xFF values are opaque and the few with a lower top byte are partly
 * transparent. The theme schemes and status colors elsewhere refer to these constants by name.
 */
package com.dorsalix.icarus.ui_common_compose.theme

import androidx.compose.ui.graphics.Color

// Autofly specific colors
val AutoflyBlue = Color(0xFF006BA8)
val AutoflyGreen = Color(0xFF00AF55)
val AutoflyRed = Color(0xFFCE1C00)
val Orange = Color(0xFFFF8000)
val Yellow = Color(0xFFFFC900)
val AutoflyBlack1 = Color(0xFF222222)
val AutoflyBlack2 = Color(0xFF111111)
/**
 * Same value as AutoflyBlack2 but a separate constant, so changing one leaves the other as it is.
 */
val DrawerBackgroundDark = Color(0xFF111111)
val PanelBackgroundDark = Color(0xFF3D3F45)
val MainScreenButtonDark = Color(0xFF222222)

val White = Color.White
val AutoflyLightGray1 = Color(0xFFF5F5F5) // 245,245,245
val AutoflyGray = Color(0xFF5E6366) // 94,99,102
val AutoflyGray1 = Color(0xFF444444) // 68,68,68
val AutoflyGray2 = Color(0xFF333232) // 51,50,50
val AutoflyLightGray2 = Color(0xFF999999) // 153,153,153

val PrimaryTextLight = Color(0xFF212121) // 33,33,33

// Theme specific text colors
val White60 = Color(0x99FFFFFF)
val White40 = Color(0x66FFFFFF)
val Black60 = Color(0x99000000)

val AutoflySeparator1 = Color(0xFFCCCCCC) // 204,204,204
val NumberSelectorButtonBackground = Color(0xFFE0E0E0) // 224,224,224
val ConfirmHoldButtonProgressColor = Color(0xFFCAFAE1) // 202,250,225
/**
 * Alpha 0xCC is 204 of 255, so this near-black is about 80% opaque.
 */
val MainPageButtonColor = Color(0xCC111111)

