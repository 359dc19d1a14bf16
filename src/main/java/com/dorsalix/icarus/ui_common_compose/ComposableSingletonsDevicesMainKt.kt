package com.dorsalix.icarus.ui_common_compose

import androidx.compose.runtime.Composable

/**
 * Both lambdas emit nothing and serve as empty slot content.
 */
internal object ComposableSingletonsDevicesMainKt {
    // Empty composable content.
    internal val emptyContent: @Composable () -> Unit = {}

    // Empty composable content.
    internal val emptyContentAlt: @Composable () -> Unit = {}
}
