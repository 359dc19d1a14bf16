package com.dorsalix.icarus.ui_screen_autofly.videointeractor

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import com.dorsalix.icarus.core_common.R
import com.dorsalix.icarus.ui_common_compose.theme.White
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import com.dorsalix.icarus.ui_common_compose.common.AppButton
import com.dorsalix.icarus.ui_common_compose.theme.white
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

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

/**
 * Overlay Compose per disegnare un rettangolo sul video con:
 *  - anteprima live del rettangolo mentre l'utente trascina (liveRect)
 *  - rettangolo "fissato" con bordo tondo leggermente più spesso (spotlightRect)
 *  - pulsante "X" in alto a destra del rect fissato
 *  - pulsante "Start/Avvia" quasi sotto al centro del rect fissato
 */
@Composable
fun SpotlightDrawOverlay(
    liveRect: Pair<Offset, Offset>?,
    spotlightRect: Pair<Offset, Offset>?,
    onDismiss: () -> Unit,
    onStart: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Offsets below are in pixels from this box's top-left corner, so both rect pairs must use
    // this overlay's pixel space.
    BoxWithConstraints(modifier = modifier.fillMaxSize()) {

        // --- Layer di DISEGNO ---
        // Mentre l'utente trascina: anteprima con bordo sottile

        liveRect?.let { (s, e) ->
            Canvas(Modifier.fillMaxSize()) {
                drawSpotlightRectOutline(
                    start = s,
                    end = e,
                    color = white,
                    strokeWidthPx = 1.5.dp.toPx(),
                    cornerPx = 4.dp.toPx()
                )
            }
        }

        // Rect fissato: bordo tondo e leggermente più spesso
        spotlightRect?.let { (s, e) ->
            Canvas(Modifier.fillMaxSize()) {
                // This is drawn on its own canvas, so a live preview and a fixed rect can both be
                // shown at the same time.
                drawSpotlightRectOutline(
                    start = s,
                    end = e,
                    color = white,
                    strokeWidthPx = 2.dp.toPx(),
                    cornerPx = 4.dp.toPx()
                )
            }

            // s and e can be any two opposite corners, depending on the drag direction, so the
            // edges are normalised before placing the buttons.
            val left = min(s.x, e.x)
            val top = min(s.y, e.y)
            val right = max(s.x, e.x)
            val bottom = max(s.y, e.y)
            val centerX = (left + right) / 2f

            // --- Pulsante X in alto a destra DEL RECT ---
            // spostato di metà icona a sinistra e in alto,
            // così risulta centrato sull'angolo in alto a destra del rettangolo
            Box(
                modifier = Modifier
                    .offset {
                        IntOffset(
                            x = (right - 20.dp.toPx()).roundToInt(), // 40dp/2 = 20
                            y = (top - 20.dp.toPx()).roundToInt()
                        )
                    }
                    .size(40.dp),
                contentAlignment = Alignment.Center
            ) {
                IconButton(
                    onClick = onDismiss,
                    modifier = Modifier.fillMaxSize()
                ) {
                    Text(
                        text = "✕",
                        style = MaterialTheme.typography.bodyMedium
                    )
                }
            }


            // --- Pulsante "Start/Avvia" quasi sotto al centro del rect ---
            Box(
                modifier = Modifier
                    .offset {
                        // The left edge sits 72dp left of the rect centre, so the button looks
                        // centred only if it is about 144dp wide. With density 2 and centerX
                        // 300px, x = 300 - 144 = 156px. The top sits 8dp below the rect's bottom
                        // edge.
                        IntOffset(
                            x = (centerX - 72.dp.toPx()).roundToInt(),
                            y = (bottom + 8.dp.toPx()).roundToInt()
                        )
                    }
                    .wrapContentSize()
            ) {
                AppButton(
                    textRes = R.string.start_spotlight,
                    onClick = onStart
                )
            }
        }
    }
}

private fun DrawScope.drawSpotlightRectOutline(
    start: Offset,
    end: Offset,
    color: Color,
    strokeWidthPx: Float,
    cornerPx: Float
) {
    // Both corners are normalised here too, so a drag in any direction gives a non-negative size.
    // When start equals end, the size is zero.
    val left = min(start.x, end.x)
    val top = min(start.y, end.y)
    val width = abs(end.x - start.x)
    val height = abs(end.y - start.y)
    val tl = Offset(left, top)
    val size = Size(width, height)

    // A zero or negative radius falls back to a sharp-cornered rect. Both callers pass 4dp.
    if (cornerPx > 0f) {
        drawRoundRect(
            color = color,
            topLeft = tl,
            size = size,
            cornerRadius = CornerRadius(cornerPx, cornerPx),
            style = Stroke(width = strokeWidthPx)
        )
    } else {
        drawRect(
            color = color,
            topLeft = tl,
            size = size,
            style = Stroke(width = strokeWidthPx)
        )
    }
}
