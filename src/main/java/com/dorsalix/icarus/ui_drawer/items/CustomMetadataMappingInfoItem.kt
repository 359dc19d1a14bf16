/*
 * Declares a drawer row that has no data of its own. It inflates the metadata-mapping info layout,
 * and on bind its only work is to set the row view's id.
 */
package com.dorsalix.icarus.ui_drawer.items

import android.view.View
import com.mikepenz.materialdrawer.model.BaseDrawerItem
import com.dorsalix.icarus.core_common.BindingViewHolder
import com.dorsalix.icarus.ui_drawer.R
import com.dorsalix.icarus.ui_drawer.databinding.ItemCustomMetadataMappingInfoBinding

class CustomMetadataMappingInfoItem : BaseDrawerItem<CustomMetadataMappingInfoItem, CustomMetadataMappingInfoItem.ViewHolder>() {

    override val layoutRes = R.layout.item_custom_metadata_mapping_info

    override val type = R.id.item_metadata_mapping_info

    override fun getViewHolder(v: View) = ViewHolder(v)

    override fun bindView(holder: ViewHolder, payloads: List<Any>) {
        super.bindView(holder, payloads)
        // The id comes from this item's hashCode, so a reused row view carries the id of whichever
        // instance bound it last.
        holder.itemView.id = hashCode()
    }

    class ViewHolder(v: View) : BindingViewHolder<ItemCustomMetadataMappingInfoBinding>(v, ItemCustomMetadataMappingInfoBinding::bind)
}
