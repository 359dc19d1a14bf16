package com.dorsalix.icarus.ui_screen_autofly.left_panel

import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.TextAutoSize
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dorsalix.icarus.ui_common_compose.theme.White

private val DefaultButtonBackground = Color(0xFF31313C)

// A grid cell that draws a button's label or icon, an optional badge,
// and its background and click handling.
@Composable
private fun GridButton(
    button: LeftPanelButton,
    size: Dp,
    onClick: () -> Unit,
    onLongClick: (() -> Unit)? = null,
    modifier: Modifier = Modifier,
) {
    val backgroundColor = button.background ?: DefaultButtonBackground
    val contentTint = button.tint ?: White
    // Disabled buttons are drawn semi-transparent
    val enabledAlpha = if (button.enabled) 1f else 0.4f

    // The background keeps its own alpha scaled by enabledAlpha, so a disabled 0.5-alpha
    // background is drawn at 0.2. Click handling does not check button.enabled, so onClick and
    // onLongClick still fire on disabled buttons.
    Box(
        modifier = modifier
            .size(size)
            .clip(RoundedCornerShape(4.dp))
            .background(backgroundColor.copy(alpha = backgroundColor.alpha * enabledAlpha))
            .combinedClickable(
                onClick = onClick,
                onLongClick = onLongClick,
            ),
        contentAlignment = Alignment.TopStart,
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .fillMaxHeight()
                .padding(4.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The label doubles as the icon's content description, and it is null when labelRes is
            // absent.
            val label = button.labelRes?.let { stringResource(it) }
            val iconRes = button.icon
            if (iconRes != null) {
                // weight(1f) gives the icon whatever height the label row leaves, so the label is
                // never pushed out of the cell.
                Icon(
                    painter = painterResource(iconRes),
                    contentDescription = label,
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxWidth()
                        .padding(horizontal = 2.dp),
                    tint = contentTint.copy(alpha = enabledAlpha),
                )
                if (label != null) {
                    // This steps between 4 and 8 sp to fit one line and clips whatever still does
                    // not fit.
                    Text(
                        text = label,
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(top = 2.dp),
                        color = contentTint.copy(alpha = enabledAlpha),
                        style = MaterialTheme.typography.labelSmall,
                        textAlign = TextAlign.Center,
                        autoSize = TextAutoSize.StepBased(
                            minFontSize = 4.sp,
                            maxFontSize = 8.sp,
                        ),
                        overflow = TextOverflow.Clip,
                        maxLines = 1,
                    )
                }
            } else {
                // With neither icon nor label, this is an empty text and the cell shows only its
                // background.
                Text(
                    text = label.orEmpty(),
                    modifier = Modifier.fillMaxWidth(),
                    color = contentTint.copy(alpha = enabledAlpha),
                    style = MaterialTheme.typography.labelSmall,
                    fontWeight = FontWeight.Medium,
                    textAlign = TextAlign.Center,
                    autoSize = TextAutoSize.StepBased(
                        minFontSize = 6.sp,
                        maxFontSize = 10.sp,
                    ),
                    overflow = TextOverflow.Clip,
                    maxLines = 1,
                )
            }
        }
        // The badge is drawn after the column so it sits above the content at the top-right
        // corner.
        val badge = button.badge
        if (badge != null) {
            // An Unspecified tint keeps the badge's own colours, so it is not dimmed when
            // disabled.
            Icon(
                painter = painterResource(badge),
                contentDescription = null,
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(2.dp)
                    .size(12.dp),
                tint = Color.Unspecified,
            )
        }
    }
}
