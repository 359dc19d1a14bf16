/*
 * Renders a small dark card for an upload sync in progress, built from a SyncUiState, and reports
 * taps on the red stop icon through onCancel. The composable holds no state of its own and reads
 * only the visible flag, three strings and the indicator color. Each change therefore comes from
 * the caller recomposing it with a new state. Optional lines drop out when their string is empty,
 * and a preview renders the card with sample values.
 */
package com.dorsalix.icarus.ui_media.sync

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dorsalix.icarus.ui_common_compose.theme.AppTheme
import com.dorsalix.icarus.ui_common_compose.theme.autoflyBlack1
import com.dorsalix.icarus.ui_common_compose.theme.autoflyRed
import com.dorsalix.icarus.ui_common_compose.theme.rubik
import com.dorsalix.icarus.ui_media.R

/**
 * Overlay shown during file upload synchronization with progress and cancel option.
 *
 * Displays an optional title, progress text, optional detail text, and a cancel button.
 * Shows a linear progress indicator during the operation.
 */
@Composable
fun UploadSyncOverlay(
  state: SyncUiState,
  onCancel: () -> Unit,
  modifier: Modifier = Modifier,
) {
  // Returning early emits no layout at all, so while the card is hidden the caller's modifier is
  // not applied and no space is reserved.
  if (!state.visible) return

  // Width is held between 80 and 200 dp, and the text column takes weight 1f, so the 24 dp icon
  // and the 4 dp gap keep their size while text is squeezed or ellipsized. At the 200 dp maximum,
  // for example, 200 minus 16 dp of horizontal padding, 24 dp of icon and 4 dp of gap leaves 156
  // dp for the column.
  Row(
    modifier = modifier
      .widthIn(min = 80.dp, max = 200.dp)
      .background(
        color = autoflyBlack1,
        shape = RoundedCornerShape(4.dp)
      )
      .padding(horizontal = 8.dp, vertical = 8.dp),
    horizontalArrangement = Arrangement.spacedBy(4.dp),
    verticalAlignment = Alignment.CenterVertically,
  ) {
    // Content column
    Column(
      modifier = Modifier.weight(1f),
      verticalArrangement = Arrangement.Center,
      horizontalAlignment = Alignment.CenterHorizontally,
    ) {
      // Title
      if (state.title.isNotEmpty()) {
        // The title is capped at one line with an ellipsis, and its line height equals its font
        // size, so it sits tight in the small card.
        Text(
          text = state.title,
          color = Color.White,
          fontFamily = rubik,
          fontWeight = FontWeight.Bold,
          fontSize = 8.sp,
          overflow = TextOverflow.Ellipsis,
          maxLines = 1,
          textAlign = TextAlign.Center,
          lineHeight = 8.sp
        )
        // This spacer sits inside the title branch, so an empty title leaves no gap above the
        // progress text.
        Spacer(modifier = Modifier.height(4.dp))
      }

      // Progress text
      Text(
        text = state.progressText,
        color = Color.White,
        fontFamily = rubik,
        fontSize = 8.sp,
        overflow = TextOverflow.Ellipsis,
        maxLines = 2,
        minLines = 1,
        textAlign = TextAlign.Center,
        lineHeight = 8.sp
      )

      // Detail text
      if (state.detailText.isNotEmpty()) {
        // The leading spacer belongs to this branch, so an empty detailText removes both the line
        // and its gap.
        Spacer(modifier = Modifier.height(4.dp))
        Text(
          text = state.detailText,
          color = Color.White,
          fontFamily = rubik,
          fontSize = 6.sp,
          overflow = TextOverflow.Ellipsis,
          maxLines = 1,
          textAlign = TextAlign.Center,
          lineHeight = 6.sp
        )
      }

      // This gap is unconditional and separates the last text shown from the hint, whichever text
      // that is.
      Spacer(modifier = Modifier.height(4.dp))

      // Hint that the app stays usable meanwhile
      Text(
        text = stringResource(R.string.you_can_use_autofly_meanwhile),
        modifier = Modifier.fillMaxWidth(),
        color = Color.White,
        fontFamily = rubik,
        fontSize = 6.sp,
        textAlign = TextAlign.Center,
        lineHeight = 6.sp
      )

      // The progress indicator below gets no progress value, so Material3 draws its indeterminate,
      // continuously animating form rather than the fraction done.
      Spacer(modifier = Modifier.height(4.dp))

      // Progress indicator
      LinearProgressIndicator(
        modifier = Modifier
          .fillMaxWidth()
          .height(2.dp),
        color = state.progressIndicatorColor,
        trackColor = Color.White.copy(alpha = 0.3f)
      )
    }

    // Cancel button
    Image(
      painter = painterResource(id = R.drawable.ic_stop_white_24px),
      contentDescription = stringResource(R.string.cancel),
      modifier = Modifier
        .size(24.dp)
        .clickable(onClick = onCancel),
      colorFilter = ColorFilter.tint(autoflyRed)
    )
  }
}

/**
 * Preview only: it shows the card with every optional line filled and visible set to true.
 */
@Preview(showBackground = true)
@Composable
private fun UploadSyncOverlayPreview() {
  // AppTheme wraps the preview so theme-derived defaults resolve as they do in the app.
  AppTheme {
    // This overlay reads visible, title, progressText, detailText and progressIndicatorColor.
    UploadSyncOverlay(
      state = SyncUiState(
        visible = true,
        title = "Uploading...",
        progressText = "3/10 files",
        detailText = "7 remaining",
        progressIndicatorColor = autoflyRed,
      ),
      onCancel = {}
    )
  }
}
