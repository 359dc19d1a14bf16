/*
 * Loads thumbnails for a bare AutoflyMedia. Coil picks this factory for that type, and the fetcher
 * runs MediaPreviewLoader.pullThumbnail on the IO dispatcher, wrapping any result as an unsampled
 * disk image.
 */
package com.dorsalix.icarus.core_sdk_architecture.media.preview

import coil3.ImageLoader
import coil3.asImage
import coil3.decode.DataSource
import coil3.fetch.FetchResult
import coil3.fetch.Fetcher
import coil3.fetch.ImageFetchResult
import coil3.request.Options
import com.dorsalix.icarus.core_sdk_architecture.media.models.AutoflyMedia
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext

class AutoflyDJIPreviewFetcher(
    private val mediaFile: AutoflyMedia,
    private val previewLoader: MediaPreviewLoader
) : Fetcher {

    /**
     * The async is awaited immediately, so this behaves as a direct call; if pullThumbnail returns
     * null, fetch returns null.
     */
    override suspend fun fetch(): FetchResult? = withContext(Dispatchers.IO) {
        async {
            previewLoader.pullThumbnail(mediaFile)
        }.await()?.let { ImageFetchResult(it.asImage(), false, DataSource.DISK) }
    }

    class Factory(
        private val previewLoader: MediaPreviewLoader
    ) : Fetcher.Factory<AutoflyMedia> {
        /**
         * A new fetcher is built per request, and the options and imageLoader are ignored.
         */
        override fun create(
            data: AutoflyMedia,
            options: Options,
            imageLoader: ImageLoader
        ): AutoflyDJIPreviewFetcher = AutoflyDJIPreviewFetcher(data, previewLoader)
    }

}
