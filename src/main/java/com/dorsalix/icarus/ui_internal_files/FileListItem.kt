/*
 * Binds one FileModel to a row of the internal-files list for FastAdapter. The layout resource
 * gives the row view, getViewHolder wraps it in a view-binding holder, and bindView fills the
 * name, the folder icon and the info label from the model.
 */
package com.dorsalix.icarus.ui_internal_files

import android.view.View

import com.mikepenz.fastadapter.items.AbstractItem
import com.dorsalix.icarus.core_common.BindingViewHolder
import com.dorsalix.icarus.core_common.ui.visibleElseInvisible
import com.dorsalix.icarus.ui_internal_files.databinding.ItemInternalFileBinding

class FileListItem(val model: FileModel) : AbstractItem<FileListItem.ViewHolder>() {

    override val layoutRes = R.layout.item_internal_file
    override fun getViewHolder(v: View) = ViewHolder(v)
    /**
     * FastAdapter uses this id to tell this item kind apart from other row kinds in the same list.
     */
    override val type = R.id.item_internal_file

    override fun bindView(holder: ViewHolder, payloads: List<Any>) {
        super.bindView(holder, payloads)
        holder.binding.apply {
            name.text = model.fileName
            folderIcon.visibleElseInvisible(model.isDirectory)
            // A directory, or an entry whose size is null, shows only the date; a plain file shows
            // the date, then " | ", then its size.
            infoLabel.text =
                model.creationDate + (if (!model.isDirectory && model.size != null) " | ${model.size}" else "")
        }
    }

    class ViewHolder(v: View) : BindingViewHolder<ItemInternalFileBinding>(v, ItemInternalFileBinding::bind)
}
