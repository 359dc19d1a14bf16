/*
 * Serves a Coil request for an AutoflyMediaPreview. It runs MediaPreviewLoader.pullPreview on the
 * wrapped media on the IO dispatcher and wraps any non-null result as an image reported as read
 * from disk and not sampled.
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

class AutoflyDJIMediumPreviewFetcher(
    private val data: AutoflyMediaPreview,
    private val previewLoader: MediaPreviewLoader
) : Fetcher {

    /**
     * The async block is awaited at once, so the pull finishes before fetch returns; a null result
     * gives a null FetchResult.
     */
    override suspend fun fetch(): FetchResult? = withContext(Dispatchers.IO) {
        async {
            previewLoader.pullPreview(data.media)
        }.await()?.let { ImageFetchResult(it.asImage(), false, DataSource.DISK) }
    }

    class Factory(
        private val previewLoader: MediaPreviewLoader
    ) : Fetcher.Factory<AutoflyMediaPreview> {
        /**
         * Options and imageLoader are ignored here.
         */
        override fun create(
            data: AutoflyMediaPreview,
            options: Options,
            imageLoader: ImageLoader
        ): AutoflyDJIMediumPreviewFetcher = AutoflyDJIMediumPreviewFetcher(data, previewLoader)
    }

}
