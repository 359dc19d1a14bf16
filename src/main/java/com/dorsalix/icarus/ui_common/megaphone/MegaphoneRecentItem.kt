/*
 * Binds one MegaphoneAudioFile into a list row showing its name, favourite marker, formatted
 * duration, creation date and file size. bindView rewrites every view from the model on each bind,
 * so a recycled row shows no data from the file it held before.
 */
package com.dorsalix.icarus.ui_common.megaphone

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import com.mikepenz.fastadapter.binding.AbstractBindingItem
import com.dorsalix.icarus.core_common.DateUtil
import com.dorsalix.icarus.core_common.helpers.FileHelper
import com.dorsalix.icarus.core_common.textColor
import com.dorsalix.icarus.core_common.ui.visibleElseGone
import com.dorsalix.icarus.core_models.local.megaphone.MegaphoneAudioFile
import com.dorsalix.icarus.ui_common.R
import com.dorsalix.icarus.ui_common.databinding.ItemMegaphoneFileBinding

class MegaphoneRecentItem(val model: MegaphoneAudioFile): AbstractBindingItem<ItemMegaphoneFileBinding>() {

    override val type: Int
        get() = R.id.item_megaphone_recent

    override fun createBinding(inflater: LayoutInflater, parent: ViewGroup?): ItemMegaphoneFileBinding {
        return ItemMegaphoneFileBinding.inflate(inflater, parent, false)
    }

    @SuppressLint("SetTextI18n")
    override fun bindView(
        binding: ItemMegaphoneFileBinding,
        payloads: List<Any>
    ) {
        super.bindView(binding, payloads)
        binding.nameLabel.text = model.fileName
        // A playing file's name is green, and every other file's name is white.
        binding.nameLabel.textColor(if (model.isPlaying) R.color.autofly_green else R.color.white)

        binding.favoriteGroup.visibleElseGone(model.isFavorite)

        binding.time.text = DateUtil.msFormatted(model.durationMs)
        // A duration of 0 hides the time text and its icon together, although the text is still
        // filled in above.
        binding.time.visibleElseGone(model.durationMs != 0L)
        binding.timeIcon.visibleElseGone(model.durationMs != 0L)
        binding.date.text = DateUtil.dateFormatted(model.createdAt, true)

        binding.sizeLabel.text = FileHelper.fileSizeFormatted(model.fileSize)
        // Size follows the same rule as duration, so a fileSize of 0 hides both the size label and
        // its icon.
        binding.sizeLabel.visibleElseGone(model.fileSize != 0L)
        binding.sizeIcon.visibleElseGone(model.fileSize != 0L)
    }
}
