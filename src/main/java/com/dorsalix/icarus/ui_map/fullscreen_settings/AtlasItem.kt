/*
 * Renders one row of an expandable FastAdapter list for an AtlasModel, which is either a folder or
 * an asset item. Each bindView rereads the model to fill in the name, selection, newest asset
 * creation date, fetch-status icon and tint, an optional color swatch and folder-only decorations.
 * Rows that have a parent are indented. String payloads can animate the expand arrow, and
 * otherwise the arrow's rotation is set directly from isExpanded. unbindView clears the checkbox
 * before the holder is reused.
 */
package com.dorsalix.icarus.ui_map.fullscreen_settings

import android.graphics.Color
import android.view.View
import com.mikepenz.fastadapter.ISubItem
import com.mikepenz.fastadapter.expandable.items.AbstractExpandableItem
import com.dorsalix.icarus.core_common.BindingViewHolder
import com.dorsalix.icarus.core_common.DateUtil
import com.dorsalix.icarus.core_common.setTint
import com.dorsalix.icarus.core_common.ui.visibleElseGone
import com.dorsalix.icarus.core_models.local.DataFetchStatus
import com.dorsalix.icarus.ui_map.R
import com.dorsalix.icarus.ui_map.databinding.ViewAtlasFolderItemBinding
import com.dorsalix.icarus.ui_map.models.AtlasModel

/**
 * Regardless of payloads, [bindView] will always reread the [item]
 * to refresh the element.
 */

class AtlasItem(val item: AtlasModel) : AbstractExpandableItem<AtlasItem.ViewHolder>(),
    ISubItem<AtlasItem.ViewHolder> {

    override val layoutRes: Int get() = R.layout.view_atlas_folder_item
    override val type: Int get() = R.id.item_atlas
    override fun getViewHolder(v: View): ViewHolder = ViewHolder(v)

    override fun bindView(holder: ViewHolder, payloads: List<Any>) {
        super.bindView(holder, payloads)
        with(holder.binding) {
            nameLabel.text = item.visibleName
            checkBox.isChecked = isSelected

            // Assets with no createdAt are dropped, so if no asset has a date, latestDate is null
            // and the label is hidden.
            val createdDates = item.assets.mapNotNull { it.atlasAssetDTO.createdAt }
            val latestDate = createdDates.maxOrNull()
            dateLabel.visibleElseGone(latestDate != null)
            latestDate?.let {
                dateLabel.text =
                    holder.binding.root.context.getString(R.string.created_date, DateUtil.dateFormatted(it, true))
            }

            statusIcon.visibleElseGone(item.dataStatus == DataFetchStatus.SUCCESS)
            statusProgressBar.visibleElseGone(item.dataStatus == DataFetchStatus.LOADING)

            // Both when blocks are expressions with no else branch, so any new DataFetchStatus
            // value will not compile until each block gets a branch.
            val icon = when (item.dataStatus) {
                DataFetchStatus.LOADING -> R.drawable.ic_downloading
                DataFetchStatus.SUCCESS -> R.drawable.ic_sd_card_48
                DataFetchStatus.ERROR -> R.drawable.ic_cloud_sync
            }

            val tint = when (item.dataStatus) {
                DataFetchStatus.LOADING -> R.color.white
                DataFetchStatus.SUCCESS -> R.color.autofly_green
                DataFetchStatus.ERROR -> R.color.autofly_red
            }
            statusIcon.setImageResource(icon)
            statusIcon.setTint(tint)

            // Only asset items get a swatch, taken from the first asset. A string that
            // Color.parseColor rejects throws, runCatching turns that into null, and the swatch is
            // then hidden.
            val color = (item as? AtlasModel.AtlasAssetItem)?.assets
                ?.firstOrNull()?.atlasAssetDTO?.color?.let { runCatching { Color.parseColor(it) }.getOrNull() }
            colorBoxView.visibleElseGone(color != null)
            color?.let { colorBoxView.setBackgroundColor(color) }

            // A non-null parent marks this row as nested under a folder, so it shows the padding
            // and separator.
            folderPadding.visibleElseGone(parent != null)
            verticalSeparator.visibleElseGone(parent != null)
            folderIcon.visibleElseGone(item is AtlasModel.AtlasFolder)
            expandIcon.visibleElseGone(item is AtlasModel.AtlasFolder)

            sizeLabel.visibleElseGone(item is AtlasModel.AtlasAssetItem)
            sizeLabel.text = item.assets.firstOrNull()?.sizeFormatted

            // The last String payload wins. A rotation of 180 means collapsed and 0 means
            // expanded, and rows with no payload, or that are not folders, are set at once without
            // animation.
            val result = payloads.filterIsInstance<String>().lastOrNull()
            if (result == null || item !is AtlasModel.AtlasFolder) {
                expandIcon.rotation = if (!isExpanded) 180f else 0f
                return
            }

            // Animating from the current rotation turns the arrow between the two positions, and
            // any other string falls back to the static rotation.
            when (result) {
                "fa_PAYLOAD_EXPAND" -> holder.binding.expandIcon.animate().rotation(0f).start()
                "fa_PAYLOAD_COLLAPSE" -> holder.binding.expandIcon.animate().rotation(180f).start()
                else -> expandIcon.rotation = if (!isExpanded) 180f else 0f
            }
        }
    }

    override fun unbindView(holder: ViewHolder) {
        super.unbindView(holder)
        // This clears the recycled holder's checkbox; the next bindView sets it again from
        // isSelected.
        holder.binding.checkBox.isChecked = false
    }

    class ViewHolder(v: View) : BindingViewHolder<ViewAtlasFolderItemBinding>(v, ViewAtlasFolderItemBinding::bind)

}
