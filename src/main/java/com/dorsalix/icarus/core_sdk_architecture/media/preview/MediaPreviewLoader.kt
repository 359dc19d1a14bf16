/*
 * Declares suspending loads of a thumbnail, preview and full image for a media item; each accepts
 * a null item and may return null.
 */
package com.dorsalix.icarus.core_sdk_architecture.media.preview

import android.graphics.Bitmap

import com.dorsalix.icarus.core_sdk_architecture.media.models.AutoflyMedia

interface MediaPreviewLoader {
    suspend fun pullThumbnail(mediaFile: AutoflyMedia?): Bitmap?

    suspend fun pullPreview(mediaFile: AutoflyMedia?): Bitmap?

    suspend fun pullFullImage(mediaFile: AutoflyMedia?): Bitmap?
}
