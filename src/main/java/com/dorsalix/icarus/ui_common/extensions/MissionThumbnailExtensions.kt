/*
 * Shows a mission thumbnail from a URL through Coil's shared loader, or hides and clears the view
 * when the URL is null.
 */
package com.dorsalix.icarus.ui_common.extensions

import android.widget.ImageView
import coil3.SingletonImageLoader
import coil3.request.ImageRequest
import coil3.request.crossfade
import coil3.request.target
import coil3.util.CoilUtils
import com.dorsalix.icarus.core_common.ui.visibleElseGone

fun ImageView.loadMissionThumbnail(url: String?) {
    visibleElseGone(url != null)
    if (url == null) {
        clearMissionThumbnail()
        return
    }
    SingletonImageLoader.get(context).enqueue(
        ImageRequest.Builder(context)
            .data(url)
            .target(this)
            .crossfade(true)
            .build()
    )
}

fun ImageView.clearMissionThumbnail() {
    // Disposing before clearing stops a pending request from setting an image after this call.
    CoilUtils.dispose(this)
    setImageDrawable(null)
}
