/*
 * Draws feedback for an ongoing gimbal drag. A translucent white line joins the press point to the
 * current finger point, a solid white dot marks the start, and a green ring with a smaller green
 * dot marks the current point. Nothing is drawn while the state is null.
 */
package com.dorsalix.icarus.ui_screen_autofly.videointeractor

import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp

import com.dorsalix.icarus.ui_common_compose.theme.AutoflyGreen
import com.dorsalix.icarus.ui_common_compose.theme.White

/**
 * Overlay gimbal: vẽ điểm start (chấm trắng) + current (vòng xanh) + đường nối
 * giữa 2 chấm khi đang drag.
 */
@Composable
internal fun GimbalControlOverlay(state: GimbalDragState?, modifier: Modifier = Modifier) {
    if (state == null) return
    // GimbalDragState is a data class, so the draw lambda is rebuilt whenever either point
    // changes, that is, on each drag move.
    Canvas(modifier, remember(state) {
        val drawBlock: DrawScope.() -> Unit = {
            val dotR = 6.dp.toPx()
            val ringR = 14.dp.toPx()
            val stroke = 2.dp.toPx()
            drawLine(
                color = White.copy(alpha = 0.7f),
                start = state.start,
                end = state.current,
                strokeWidth = stroke,
            )
            // 2 chấm: start = trắng đục, current = vòng xanh.
            drawCircle(color = White, radius = dotR, center = state.start)
            drawCircle(color = AutoflyGreen, radius = ringR, center = state.current, style = Stroke(width = stroke))
            drawCircle(color = AutoflyGreen, radius = dotR * 0.6f, center = state.current)
        }
        drawBlock
    })
}
