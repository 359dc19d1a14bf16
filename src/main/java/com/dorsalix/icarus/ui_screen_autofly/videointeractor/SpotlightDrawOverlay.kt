package com.dorsalix.icarus.ui_screen_autofly.videointeractor

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource

import com.dorsalix.icarus.core_common.R
import com.dorsalix.icarus.ui_common_compose.theme.White

/**
 * Icon đóng (màu trắng) dùng trong overlay draw của Spotlight.
 */
internal val closeIconLambda: @Composable () -> Unit = {
    Icon(
        painter = painterResource(R.drawable.ic_close_black_24dp),
        contentDescription = null,
        tint = White,
    )
}
