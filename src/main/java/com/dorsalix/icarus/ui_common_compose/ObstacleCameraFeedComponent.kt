/*
 * Shows a rounded camera-feed tile that hosts a TextureView, wraps its SurfaceTexture in a
 * Surface, and hands that Surface and its size to the caller so frames can be drawn into it
 * elsewhere. When the feed is disabled, a centred tap-to-enable prompt covers the tile. When it is
 * enabled and the direction label is non-empty, an uppercase badge sits at the bottom. A
 * transparent full-size Box drawn last takes the clicks for the whole tile.
 */
package com.dorsalix.icarus.ui_common_compose

import android.content.Context
import android.graphics.SurfaceTexture
import android.view.Surface
import android.view.TextureView
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.dorsalix.icarus.ui_common_compose.theme.AppTheme
import com.dorsalix.icarus.ui_common_compose.theme.autoflyBlack2
import com.dorsalix.icarus.ui_common_compose.theme.black60
import com.dorsalix.icarus.ui_common_compose.theme.white
import java.util.Locale

@Composable
fun ObstacleCameraFeedComponent(
    isEnabled: Boolean,
    directionLabel: String?,
    onClick: () -> Unit,
    onSurfaceChanged: (Surface, Int, Int) -> Unit,
    onSurfaceDestroyed: (Surface) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The view and its listener are built only once, so they read the callbacks through these
    // state holders. Passing new lambdas on recomposition then changes what the listener calls
    // without recreating the TextureView.
    val currentOnChanged by rememberUpdatedState(onSurfaceChanged)
    val currentOnDestroyed by rememberUpdatedState(onSurfaceDestroyed)
    AppTheme {
        Box(
            modifier = modifier
                .clip(RoundedCornerShape(8.dp))
                .background(autoflyBlack2),
            contentAlignment = Alignment.TopStart,
        ) {
            // Remembering the factory keeps the same lambda across recompositions; AndroidView
            // calls it to create the TextureView.
            val factory = remember {
                { context: Context ->
                    TextureView(context).apply {
                        surfaceTextureListener = object : TextureView.SurfaceTextureListener {
                            // Surface wrapping the current texture. It is null before the texture
                            // becomes available and after it is destroyed, so size changes or
                            // destroy events arriving then notify nothing.
                            private var surface: Surface? = null

                            override fun onSurfaceTextureAvailable(
                                texture: SurfaceTexture,
                                width: Int,
                                height: Int
                            ) {
                                // The new Surface goes to the caller with its initial size. It is
                                // then stored so that later size-change and destroy events pass
                                // the same instance.
                                val created = Surface(texture)
                                currentOnChanged.invoke(created, width, height)
                                surface = created
                            }

                            override fun onSurfaceTextureSizeChanged(
                                texture: SurfaceTexture,
                                width: Int,
                                height: Int
                            ) {
                                // The same Surface is passed again with only new dimensions, for
                                // example 320x240 becoming 240x320.
                                surface?.let { currentOnChanged.invoke(it, width, height) }
                            }

                            override fun onSurfaceTextureDestroyed(texture: SurfaceTexture): Boolean {
                                // The caller is told before the Surface is released, so it can
                                // stop drawing into a Surface that is still valid. Returning true
                                // lets TextureView release the SurfaceTexture itself.
                                surface?.let { currentOnDestroyed.invoke(it) }
                                surface?.release()
                                surface = null
                                return true
                            }

                            override fun onSurfaceTextureUpdated(texture: SurfaceTexture) {
                                // no-op
                            }
                        }
                    }
                }
            }
            AndroidView(
                factory = factory,
                modifier = Modifier.fillMaxSize(),
            )
            // The disabled prompt takes precedence, so no direction label shows until the feed is
            // enabled. A null or empty label shows nothing.
            if (!isEnabled) {
                Text(
                    text = stringResource(id = R.string.vision_assist_tap_to_enable),
                    modifier = Modifier
                        .align(Alignment.Center)
                        .padding(horizontal = 8.dp, vertical = 0.dp),
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.labelMedium,
                    color = white,
                )
            } else if (!directionLabel.isNullOrEmpty()) {
                // Locale.ROOT keeps the uppercasing independent of the device locale, for example
                // "forward" becomes "FORWARD".
                Text(
                    text = directionLabel.uppercase(Locale.ROOT),
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .padding(bottom = 4.dp)
                        .clip(RoundedCornerShape(4.dp))
                        .background(black60)
                        .padding(horizontal = 6.dp, vertical = 2.dp),
                    style = MaterialTheme.typography.labelSmall,
                    color = white,
                )
            }
            // Declared last so it sits above the feed and both texts, catching taps anywhere on
            // the tile.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .clickable(onClick = onClick)
            )
        }
    }
}

/**
 * Preview of the enabled state with a label; the surface callbacks do nothing.
 */
@Preview
@Composable
private fun ObstacleCameraFeedComponentPreview() = AppTheme {
    ObstacleCameraFeedComponent(
        isEnabled = true,
        directionLabel = "forward",
        onClick = {},
        onSurfaceChanged = { _, _, _ -> },
        onSurfaceDestroyed = { _ -> },
    )
}
