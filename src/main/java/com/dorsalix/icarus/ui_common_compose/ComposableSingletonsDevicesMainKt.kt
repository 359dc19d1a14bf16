package com.dorsalix.icarus.ui_common_compose

import androidx.compose.runtime.Composable

/**
 * Both lambdas emit nothing and serve as empty slot content.
 */
internal object `ComposableSingletons$DevicesMainKt` {
    // Empty composable content.
    internal val `lambda$-1409466617`: @Composable () -> Unit = {}

    // Empty composable content.
    internal val `lambda$-345416152`: @Composable () -> Unit = {}
}
