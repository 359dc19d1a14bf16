package com.dorsalix.icarus.ui_common_compose

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dorsalix.icarus.ui_common_compose.common.AppButton
import com.dorsalix.icarus.ui_common_compose.common.AppLabel
import com.dorsalix.icarus.ui_common_compose.theme.white
import com.dorsalix.icarus.ui_common_compose.theme.white40

@Composable
private fun StripButton(
    text: String,
    color: Color,
    onClick: () -> Unit,
    enabled: Boolean = true,
    keyHint: String? = null,
) {
    // A keyHint makes this a two-slot button: the action label, then the
    // key hint badge.
    if (keyHint != null) {
        // The label and badge are given this colour explicitly, so they ignore the button's
        // disabled content colour; this mirrors white40 for the disabled state.
        val contentColor = if (enabled) white else white40
        // The end padding is half the start padding because the badge already brings its own
        // border and inset on the right.
        Button(
            onClick = onClick,
            enabled = enabled,
            shape = MaterialTheme.shapes.small,
            colors = ButtonDefaults.buttonColors(
                containerColor = color,
                contentColor = white,
                disabledContainerColor = white.copy(alpha = 0.12f),
                disabledContentColor = white40,
            ),
            contentPadding = PaddingValues(start = 12.dp, end = 6.dp, top = 2.dp, bottom = 2.dp),
        ) {
            AppLabel(text = text, fontWeight = FontWeight.Medium, fontSize = 13.sp, color = contentColor)
            KeyHintBadge(text = keyHint, color = contentColor, modifier = Modifier.padding(start = 8.dp))
        }
        // Returning here keeps the plain AppButton below from also being emitted.
        return
    }
    // Without a key hint, the text sits in one slot with even horizontal padding.
    AppButton(
        onClick = onClick,
        enabled = enabled,
        text = text,
        colors = ButtonDefaults.buttonColors(
            containerColor = color,
            contentColor = white,
            disabledContainerColor = white.copy(alpha = 0.12f),
            disabledContentColor = white40,
        ),
        contentPadding = PaddingValues(horizontal = 12.dp, vertical = 2.dp),
        fontSize = 13.sp,
    )
}

// Single-line label framed by a thin border in the given colour.
@Composable
private fun KeyHintBadge(
    text: String,
    color: Color,
    modifier: Modifier = Modifier,
) {
    // The border is applied before the padding, so the 4dp inset falls inside the frame.
    AppLabel(
        text = text,
        modifier = modifier
            .border(1.dp, color, MaterialTheme.shapes.extraSmall)
            .padding(horizontal = 4.dp, vertical = 0.dp),
        fontWeight = FontWeight.Bold,
        fontSize = 11.sp,
        color = color,
        maxLines = 1,
        lineHeight = 13.sp,
    )
}
