/*
 * Serves a Coil request for an AutoflyMediaFullImage. It calls MediaPreviewLoader.pullFullImage on
 * the wrapped media on the IO dispatcher and returns an unsampled, disk-sourced image; the Factory
 * gives every request the same loader.
 */
package com.dorsalix.icarus.core_sdk_architecture.media.preview

import coil3.ImageLoader
import coil3.asImage
import coil3.decode.DataSource
import coil3.fetch.FetchResult
import coil3.fetch.Fetcher
import coil3.fetch.ImageFetchResult
import coil3.request.Options
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext

class AutoflyDJIFullImageFetcher(
    private val data: AutoflyMediaFullImage,
    private val previewLoader: MediaPreviewLoader
) : Fetcher {

    /**
     * If the loader returns null, fetch returns null, so this fetcher yields no image.
     */
    override suspend fun fetch(): FetchResult? = withContext(Dispatchers.IO) {
        async {
            previewLoader.pullFullImage(data.media)
        }.await()?.let { ImageFetchResult(it.asImage(), false, DataSource.DISK) }
    }

    class Factory(
        private val previewLoader: MediaPreviewLoader
    ) : Fetcher.Factory<AutoflyMediaFullImage> {
        /**
         * Options and imageLoader are ignored; each request gets a new fetcher bound to the
         * factory's loader.
         */
        override fun create(
            data: AutoflyMediaFullImage,
            options: Options,
            imageLoader: ImageLoader
        ): AutoflyDJIFullImageFetcher = AutoflyDJIFullImageFetcher(data, previewLoader)
    }

}
