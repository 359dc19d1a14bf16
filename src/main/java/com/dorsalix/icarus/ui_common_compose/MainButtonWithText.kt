/*
 * Draws a square, rounded, clickable button showing either an icon or short text, with an optional
 * column of uppercase label and status text to its left, all wrapped in AppTheme. The two
 * visibility flags are worked out first; they decide whether the text column exists and how many
 * lines the label may take. The row can get its own rounded background behind both the text and
 * the button. The inner box takes both tap and long-press and renders its content by checking
 * whether it is an Icon or a Label case.
 */
package com.dorsalix.icarus.ui_common_compose

import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.TextAutoSize
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dorsalix.icarus.ui_common_compose.theme.AppTheme
import com.dorsalix.icarus.ui_common_compose.theme.autoflyBlack1
import com.dorsalix.icarus.ui_common_compose.theme.rubik
import com.dorsalix.icarus.ui_common_compose.theme.white

/**
 * ButtonCorner is reused for the optional container clip, so the container and the button have
 * matching corners.
 */
private val ButtonSize = 44.dp
private val ButtonCorner = 8.dp
/**
 * Caps the width of the text column; the auto-sized text shrinks toward its minimum size before it
 * gets clipped or ellipsized at this width.
 */
private val LabelMaxWidth = 56.dp

@Composable
fun MainButtonWithText(
    content: MainButtonContent,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    label: String? = null,
    labelColor: Color = white,
    labelVisible: Boolean = true,
    status: String? = null,
    statusColor: Color = white,
    statusVisible: Boolean = false,
    statusBold: Boolean = true,
    statusFontFamily: FontFamily? = null,
    buttonBackground: Color = autoflyBlack1,
    containerBackground: Color? = null,
    onLongClick: (() -> Unit)? = null,
) {
    // Text shows only when its flag is set and it actually has content; a null or empty string
    // hides it whatever the flag says.
    val labelShown = labelVisible && !label.isNullOrEmpty()
    val statusShown = statusVisible && !status.isNullOrEmpty()

    AppTheme {
        // The clip comes before the background so the fill follows the rounded corners; with no
        // containerBackground, the bare Modifier adds nothing to the caller's modifier.
        Row(
            modifier = modifier
                .then(
                    if (containerBackground != null)
                        Modifier.clip(RoundedCornerShape(ButtonCorner)).background(containerBackground)
                    else
                        Modifier
                ),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            // If neither text is shown, the whole column is left out, so the button is not pushed
            // aside by the column's 8dp end padding.
            if (labelShown || statusShown) {
                Column(
                    modifier = Modifier
                        .widthIn(max = LabelMaxWidth)
                        .padding(end = 8.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.End,
                ) {
                    // The label may wrap to two lines only when it is alone; with a status below
                    // it, it gets one line. Either way its size steps down from 12sp to 9sp before
                    // it is clipped.
                    if (labelShown) {
                        Text(
                            text = label!!.uppercase(),
                            color = labelColor,
                            autoSize = TextAutoSize.StepBased(minFontSize = 9.sp, maxFontSize = 12.sp),
                            fontFamily = rubik,
                            fontWeight = FontWeight.Bold,
                            lineHeight = 13.sp,
                            letterSpacing = (-0.3).sp,
                            textAlign = TextAlign.End,
                            maxLines = if (statusShown) 1 else 2,
                            overflow = TextOverflow.Clip,
                        )
                    }
                    // Status is always a single line; unlike the label, it ends with an ellipsis
                    // instead of being hard-clipped.
                    if (statusShown) {
                        Text(
                            text = status!!.uppercase(),
                            color = statusColor,
                            autoSize = TextAutoSize.StepBased(minFontSize = 8.sp, maxFontSize = 12.sp),
                            fontFamily = statusFontFamily ?: rubik,
                            fontWeight = when {
                                // A custom font family forces Normal weight and overrides
                                // statusBold; for example, a custom family with statusBold true
                                // still draws Normal.
                                statusFontFamily != null -> FontWeight.Normal
                                statusBold -> FontWeight.Bold
                                else -> FontWeight.Normal
                            },
                            lineHeight = 13.sp,
                            letterSpacing = (-0.3).sp,
                            textAlign = TextAlign.End,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                    }
                }
            }
            // The clickable comes after the clip, so the touch area is the 44dp rounded box; a
            // null onLongClick leaves long-press unhandled.
            Box(
                modifier = Modifier
                    .size(ButtonSize)
                    .clip(RoundedCornerShape(ButtonCorner))
                    .background(buttonBackground)
                    .combinedClickable(onClick = onClick, onLongClick = onLongClick),
                contentAlignment = Alignment.Center,
            ) {
                // The icon fills the box minus 8dp padding on each side, which leaves 28dp for the
                // drawable. Label text is always white and ignores labelColor.
                when (content) {
                    is MainButtonContent.Icon -> Icon(
                        painter = painterResource(content.iconRes),
                        contentDescription = null,
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(8.dp),
                        tint = content.tint,
                    )
                    is MainButtonContent.Label -> Text(
                        text = content.text,
                        color = white,
                        autoSize = TextAutoSize.StepBased(minFontSize = 10.sp, maxFontSize = 14.sp),
                        fontFamily = rubik,
                        fontWeight = FontWeight.Bold,
                        lineHeight = 12.sp,
                        textAlign = TextAlign.Center,
                        maxLines = 1,
                        overflow = TextOverflow.Clip,
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 4.dp),
                    )
                }
            }
        }
    }
}

@Preview
@Composable
private fun MainButtonWithTextPreview() {
    AppTheme {
        // Relies on the defaults, so it shows the label "PHOTO" with the status hidden.
        MainButtonWithText(
            content = MainButtonContent.Icon(R.drawable.ic_camera, white),
            onClick = {},
            label = "PHOTO",
        )
    }
}
