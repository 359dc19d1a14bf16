/*
 * Renders a compact rounded status pill for camera storage: an SD-card icon, a bold first line
 * with either status or capacity text, and an optional dimmer second line that joins image format
 * and colour mode. The icon and its tint depend on whether the storage icon state is normal, and
 * the layout depends on whether any format text exists. Height and corner radius come from the
 * shared buttonSize and buttonCorner values, and width is capped at 90 dp so long text is cut
 * short instead of widening the panel.
 */
package com.dorsalix.icarus.ui_screen_autofly.toprightpanel

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dorsalix.icarus.core_common.R
import com.dorsalix.icarus.core_models.local.CameraStorageState
import com.dorsalix.icarus.core_models.local.StorageIconState
import com.dorsalix.icarus.ui_common_compose.theme.AppTheme
import com.dorsalix.icarus.ui_common_compose.theme.autoflyRed
import com.dorsalix.icarus.ui_common_compose.theme.mainScreenButtonDark
import com.dorsalix.icarus.ui_common_compose.theme.white
import com.dorsalix.icarus.ui_common_compose.theme.white60

/**
 * Camera storage pill: microSD / alert icon, capacity or status text and an
 * optional second line with image format and colour mode. Collapses to one
 * larger line when no format information is available.
 */
@Composable
fun StorageConfig(
    storage: CameraStorageState,
    modifier: Modifier = Modifier,
) {
    // Every icon state other than NORMAL counts as an alert, so all non-normal states share the
    // same alert icon and red tint.
    val isAlert = storage.iconState != StorageIconState.NORMAL
    Row(
        modifier = modifier
            .height(buttonSize)
            .sizeIn(maxWidth = 90.dp)
            .clip(RoundedCornerShape(buttonCorner))
            .background(mainScreenButtonDark)
            .padding(horizontal = 6.dp, vertical = 2.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        // With a null content description, accessibility services skip the icon, so the text lines
        // have to carry the storage information.
        Icon(
            painter = painterResource(
                if (isAlert) R.drawable.ic_sd_card_alert else R.drawable.ic_sd_card_48,
            ),
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            tint = if (isAlert) autoflyRed else white,
        )
        Column(
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start,
        ) {
            // Blank parts are dropped before joining with two spaces, so "JPEG" and "" gives
            // "JPEG" with no trailing gap, while "JPEG" and "RGB" gives "JPEG  RGB".
            val subText = listOf(storage.imageFormatText, storage.colorModeText)
                .filter { it.isNotBlank() }
                .joinToString("  ")
            // When both format parts are blank, only the top line is shown, at 10 sp. Otherwise
            // both lines drop to 8 sp so that two lines fit in the fixed button height.
            val singleLine = subText.isBlank()
            val fontSize = if (singleLine) 10.sp else 8.sp
            // In status mode, statusText replaces the capacity text entirely.
            val topLine = if (storage.isStatusMode) storage.statusText else storage.capacityText
            // Setting the line height equal to the font size keeps the lines tight. Turning off
            // wrapping and allowing one line, with no overflow setting, means text wider than the
            // 90 dp cap is clipped.
            Text(
                text = topLine,
                color = white,
                fontSize = fontSize,
                fontWeight = FontWeight.Bold,
                fontFamily = MaterialTheme.typography.bodyMedium.fontFamily,
                softWrap = false,
                maxLines = 1,
                lineHeight = fontSize,
            )
            if (!singleLine) {
                // A middle ellipsis keeps both the start and the end of the joined format text
                // visible when it is too wide.
                Text(
                    text = subText,
                    color = white60,
                    fontSize = fontSize,
                    fontFamily = MaterialTheme.typography.bodyMedium.fontFamily,
                    softWrap = false,
                    maxLines = 1,
                    overflow = TextOverflow.MiddleEllipsis,
                    lineHeight = fontSize,
                )
            }
        }
    }
}

@Preview
@Composable
private fun StorageConfigPreview() = AppTheme(true) {
    // Both format parts are non-blank here, so the preview shows the two-line layout at 8 sp, with
    // "1.2/50G" above "JPEG  RGB" and the normal white SD-card icon.
    StorageConfig(
        storage = CameraStorageState(
            capacityText = "1.2/50G",
            imageFormatText = "JPEG",
            colorModeText = "RGB",
            iconState = StorageIconState.NORMAL,
            connected = true,
        ),
    )
}
