package com.dorsalix.icarus.ui_common_compose.theme

// The same colours under the names that most composables use.
val autoflyBlue = AutoflyBlue
val autoflyGreen = AutoflyGreen
val autoflyRed = AutoflyRed
val orange = Orange
val yellow = Yellow
val autoflyBlack1 = AutoflyBlack1
val autoflyBlack2 = AutoflyBlack2
val mainScreenButtonDark = MainScreenButtonDark
val white = White
val autoflyGray1 = AutoflyGray1
val autoflyGray2 = AutoflyGray2
val white60 = White60
val white40 = White40
val black60 = Black60
val autoflySeparator1 = AutoflySeparator1
val confirmHoldButtonProgressColor = ConfirmHoldButtonProgressColor
val mainPageButtonColor = MainPageButtonColor

// The two schemes under the names that popups use.
val darkColorScheme = DarkColorScheme
val lightColorScheme = LightColorScheme
