/*
 * Renders one row of up to six media thumbnails. Each cell shows an image, a sync-status badge, a
 * video marker and a selection mark. bindView pairs the six fixed cells with model.files by
 * position. Cells past the end of the list are hidden, and files past the sixth are never shown.
 * Thumbnails load through Coil: FILE media load from the file, other media from the model object.
 */
package com.dorsalix.icarus.ui_media

import android.view.LayoutInflater
import android.view.ViewGroup
import coil3.load
import coil3.request.crossfade
import coil3.request.error
import coil3.request.placeholder
import coil3.size.Size
import coil3.video.videoFramePercent
import com.mikepenz.fastadapter.binding.AbstractBindingItem
import com.dorsalix.icarus.core_common.ui.gone
import com.dorsalix.icarus.core_common.ui.visible
import com.dorsalix.icarus.core_common.ui.visibleElseGone
import com.dorsalix.icarus.core_common.ui.visibleElseInvisible
import com.dorsalix.icarus.core_models.local.MediaFileSyncStatus
import com.dorsalix.icarus.core_sdk_architecture.media.models.AutoflyMedia
import com.dorsalix.icarus.core_sdk_architecture.media.models.AutoflyMediaType
import com.dorsalix.icarus.core_sdk_architecture.media.models.SessionItemModel
import com.dorsalix.icarus.ui_media.databinding.ItemMediaThumbnailCellBinding
import com.dorsalix.icarus.ui_media.databinding.ItemSessionThumbnailsBinding

class SessionThumbnailsItem(
    val model: SessionItemModel.SessionThumbnailsModel,
    var selectedFiles: Set<AutoflyMedia> = setOf()
) : AbstractBindingItem<ItemSessionThumbnailsBinding>() {

    override val type: Int = R.id.item_session_thumbnails

    override fun createBinding(inflater: LayoutInflater, parent: ViewGroup?) =
        ItemSessionThumbnailsBinding.inflate(inflater, parent,false)

    override fun bindView(binding: ItemSessionThumbnailsBinding, payloads: List<Any>) {
        super.bindView(binding, payloads)
        // Recycled cells keep their previous state, so each cell is either fully hidden or fully
        // re-initialised. With 4 files, cells 5 and 6 go through hide().
        binding.cells().forEachIndexed { index, cell ->
            val file = model.files.getOrNull(index)
            if (file == null) {
                cell.hide()
            } else {
                cell.initImage(file)
            }
        }
    }

    private fun ItemSessionThumbnailsBinding.cells(): List<ItemMediaThumbnailCellBinding> {
        return listOf(cell1, cell2, cell3, cell4, cell5, cell6)
    }

    private fun ItemMediaThumbnailCellBinding.hide() {
        image.visibleElseInvisible(false)
        videoIcon.visibleElseInvisible(false)
        syncStatusImage.visibleElseInvisible(false)
        selectionBorder.gone()
        selectionCheck.gone()
    }

    private fun ItemMediaThumbnailCellBinding.initImage(autoflyMedia: AutoflyMedia) {
        image.visible()

        // NEW files get no badge and SYNCED shows the cloud icon. Every other status falls through
        // to the SD-card icon.
        if (autoflyMedia.syncStatus != MediaFileSyncStatus.NEW) {
            syncStatusImage.visible()
            if (autoflyMedia.syncStatus == MediaFileSyncStatus.SYNCED) {
                syncStatusImage.setImageResource(R.drawable.ic_cloud_done_48)
            } else {
                syncStatusImage.setImageResource(R.drawable.ic_sd_card_48)
            }
        } else {
            syncStatusImage.gone()
        }

        val selected = autoflyMedia in selectedFiles
        selectionBorder.visibleElseGone(selected)
        selectionCheck.visibleElseGone(selected)
        videoIcon.visibleElseGone(autoflyMedia.isVideo)

        // FILE media decode at 120x120, and videos use a frame 5% into the clip. Other types pass
        // the model itself to Coil, with no size override.
        when (autoflyMedia.type) {
            AutoflyMediaType.FILE -> image.load(autoflyMedia.file) {
                size(Size(120, 120))

                placeholder(R.drawable.ic_insert_photo_white_18dp)
                error(R.drawable.ic_broken_image_white)

                crossfade(true)

                if (autoflyMedia.isVideo) {
                    videoFramePercent(0.05)
                }
            }

            else -> image.load(autoflyMedia) {
                placeholder(R.drawable.ic_insert_photo_white_18dp)
                error(R.drawable.ic_broken_image_white)

                crossfade(true)
            }
        }
    }
}
