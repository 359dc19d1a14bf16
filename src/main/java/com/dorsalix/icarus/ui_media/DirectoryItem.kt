/*
 * Renders one folder row in a FastAdapter media list, inflating its layout in createBinding and
 * filling it in bindView from the wrapped FileItem. bindView sets the name, modified date,
 * optional child count, a selection checkbox with a matching icon tint, and a sync badge whose
 * icon, color and count text depend on the folder's sync status. Clicks and long clicks pass the
 * FileItem to the caller's callbacks.
 */
package com.dorsalix.icarus.ui_media

import android.view.LayoutInflater
import android.view.ViewGroup
import com.mikepenz.fastadapter.binding.AbstractBindingItem
import com.dorsalix.icarus.core_common.DateUtil
import com.dorsalix.icarus.core_common.color
import com.dorsalix.icarus.core_common.lastModifiedSecure
import com.dorsalix.icarus.core_common.setTint
import com.dorsalix.icarus.core_common.ui.gone
import com.dorsalix.icarus.core_common.ui.invisible
import com.dorsalix.icarus.core_common.ui.visible
import com.dorsalix.icarus.core_common.ui.visibleElseGone
import com.dorsalix.icarus.core_sdk_architecture.media.models.FileItem
import com.dorsalix.icarus.core_sdk_architecture.media.models.SyncFolderStatus
import com.dorsalix.icarus.ui_media.databinding.ItemMediaDirectoryBinding

class DirectoryItem(val file: FileItem,
                    private val onClick: (item: FileItem) -> Unit,
                    private val onLongClick: (item: FileItem) -> Unit) : AbstractBindingItem<ItemMediaDirectoryBinding>() {

    override fun createBinding(inflater: LayoutInflater, parent: ViewGroup?): ItemMediaDirectoryBinding {
        return ItemMediaDirectoryBinding.inflate(inflater, parent, false)
    }

    /**
     * FastAdapter uses this id to tell item view types apart, so it must stay distinct from other
     * item classes in the same adapter.
     */
    override val type: Int
        get() = R.id.item_media_directory

    override fun bindView(binding: ItemMediaDirectoryBinding, payloads: List<Any>) {
        super.bindView(binding, payloads)
        val context = binding.root.context

        // Listeners are set again on every bind so a recycled row always refers to the item
        // currently bound to it.
        binding.container.setOnClickListener { onClick.invoke(file) }
        // The handler reads file.selected at click time and shows the opposite state, so the row
        // looks toggled before any rebind. Returning true consumes the event, so no plain click
        // fires after it.
        binding.container.setOnLongClickListener {
            onLongClick.invoke(file)
            binding.checkbox.visibleElseGone(!file.selected)
            binding.directoryImage.setTint(if (!file.selected) R.color.autofly_green else R.color.seek_bar_background)
            true
        }

        binding.nameLabel.text = file.file.name
        binding.checkbox.visibleElseGone(file.selected)
        binding.directoryImage.setTint(if (file.selected) R.color.autofly_green else R.color.seek_bar_background)
        // When childrenCount is null, both the count label and its icon are hidden.
        file.childrenCount?.let {
            binding.mediaLabel.text = it.toString()
            binding.mediaLabel.visible()
            binding.mediaIcon.visible()
        } ?: run {
            binding.mediaLabel.gone()
            binding.mediaIcon.gone()
        }

        binding.dateLabel.text = DateUtil.dateFormatted(file.file.lastModifiedSecure(), true)

        // Each known status makes the badge visible with its own drawable and color. Any other
        // status uses invisible rather than gone, so the badge keeps its space.
        when (file.syncStatus) {
            SyncFolderStatus.NOT_SYNCED -> {
                binding.syncedIcon.visible()
                binding.syncedLabel.visible()
                // For example, a childrenCount of 12 gives "(0/12)". A null count leaves the label
                // empty.
                binding.syncedLabel.text = file.childrenCount?.let { "(0/$it)" }
                binding.syncedIcon.setImageResource(R.drawable.ic_sd_card_48)
                binding.syncedIcon.setTint(R.color.white_60)
                binding.syncedLabel.setTextColor(context.color(R.color.white_60))
            }
            SyncFolderStatus.PARTIALLY_SYNCED -> {
                binding.syncedIcon.visible()
                binding.syncedLabel.visible()
                // Both counts are needed. For example, syncedCount 3 and childrenCount 12 give
                // "(3/12)".
                binding.syncedLabel.text = if (file.syncedCount == null || file.childrenCount == null) {
                    null
                } else "(${file.syncedCount}/${file.childrenCount})"
                binding.syncedIcon.setImageResource(R.drawable.ic_cloud_sync)
                binding.syncedIcon.setTint(R.color.autofly_blue)
                binding.syncedLabel.setTextColor(context.color(R.color.autofly_blue))
            }
            SyncFolderStatus.SYNCED -> {
                binding.syncedIcon.visible()
                binding.syncedLabel.visible()
                // Falls back to childrenCount when syncedCount is null. For example, a value of 5
                // shows "(5/5)".
                val realSyncCount = file.syncedCount ?: file.childrenCount
                binding.syncedLabel.text = realSyncCount?.let { "($it/$it)" }
                binding.syncedIcon.setImageResource(R.drawable.ic_cloud_done_48)
                binding.syncedIcon.setTint(R.color.autofly_green)
                binding.syncedLabel.setTextColor(context.color(R.color.autofly_green))
            }
            else -> {
                binding.syncedIcon.invisible()
                binding.syncedLabel.invisible()
            }
        }
    }
}
