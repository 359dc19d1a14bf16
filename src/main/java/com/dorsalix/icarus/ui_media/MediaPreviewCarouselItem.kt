/*
 * Binds one thumbnail of a media carousel in a FastAdapter list. Each bind sets a video badge and
 * a selection border from the item's own values, then hands a request to Coil's shared image
 * loader to fill the thumbnail view. Media of type FILE are loaded from their file at a fixed
 * decode size, and videos take a frame a little way in. Any other media is passed to the loader as
 * the media object itself. Coil can only fetch that through a fetcher or mapper registered for the
 * type, and otherwise shows the error drawable.
 */
package com.dorsalix.icarus.ui_media

import android.view.LayoutInflater
import android.view.ViewGroup
import coil3.SingletonImageLoader
import coil3.request.ImageRequest
import coil3.request.crossfade
import coil3.request.error
import coil3.request.placeholder
import coil3.request.target
import coil3.size.Size
import coil3.video.videoFramePercent
import com.mikepenz.fastadapter.binding.AbstractBindingItem
import com.dorsalix.icarus.core_common.ui.gone
import com.dorsalix.icarus.core_common.ui.visible
import com.dorsalix.icarus.core_common.ui.visibleElseGone
import com.dorsalix.icarus.core_sdk_architecture.media.models.AutoflyMedia
import com.dorsalix.icarus.core_sdk_architecture.media.models.AutoflyMediaType
import com.dorsalix.icarus.ui_media.databinding.ItemPreviewCarouselThumbnailBinding

class MediaPreviewCarouselItem(
    val media: AutoflyMedia,
    val index: Int,
    val selected: Boolean,
) :
    AbstractBindingItem<ItemPreviewCarouselThumbnailBinding>() {
    /**
     * The adapter groups and recycles views by this id, so a view made for this layout is only
     * reused for items that return the same id.
     */
    override val type: Int get() = R.id.item_preview_carousel_thumbnail

    override fun createBinding(
        inflater: LayoutInflater,
        parent: ViewGroup?,
    ) = ItemPreviewCarouselThumbnailBinding.inflate(inflater, parent, false)

    /**
     * Views are recycled, so every visual state is set both ways on each bind; leaving one branch
     * out would let a badge or border from a previously bound item stay visible.
     */
    override fun bindView(
        binding: ItemPreviewCarouselThumbnailBinding,
        payloads: List<Any>,
    ) {
        super.bindView(binding, payloads)
        binding.videoIcon.visibleElseGone(media.isVideo)

        // Both branches are needed for the same recycling reason: a border left visible by a
        // selected item must be hidden again when an unselected item reuses the view.
        when (selected) {
            true -> binding.selectionBorder.visible()
            false -> binding.selectionBorder.gone()
        }

        if (media.type == AutoflyMediaType.FILE) {
            val imageView = binding.thumbnailImage
            val imageLoader = SingletonImageLoader.get(imageView.context)
            val request = ImageRequest.Builder(imageView.context)
                .data(media.file)
                .target(imageView)
                .apply {
                    // Decodes at 120 by 120 pixels instead of the view's measured size, which
                    // keeps the bitmap small for a thumbnail.
                    size(Size(120, 120))
                    placeholder(R.drawable.ic_insert_photo_white_18dp)
                    error(R.drawable.ic_broken_image_white)
                    // No fade animation runs, so the loaded image replaces the placeholder at
                    // once.
                    crossfade(false)
                    // take the thumbnail frame slightly into the video
                    if (media.isVideo) {
                        videoFramePercent(0.05)
                    }
                }
                .build()
            // Enqueue is asynchronous. Coil ties requests to their target view, so a newer request
            // for a recycled view takes over from the earlier one.
            imageLoader.enqueue(request)
        } else {
            val imageView = binding.thumbnailImage
            val imageLoader = SingletonImageLoader.get(imageView.context)
            // Without an explicit size, Coil works out the size from the target view. No video
            // frame option is set on this path.
            val request = ImageRequest.Builder(imageView.context)
                .data(media)
                .target(imageView)
                .apply {
                    placeholder(R.drawable.ic_insert_photo_white_18dp)
                    error(R.drawable.ic_broken_image_white)
                    crossfade(false)
                }
                .build()
            imageLoader.enqueue(request)
        }
    }
}
