/*
 * Draws a divider line between popup list entries, coloring it white_60 for light text or black_60
 * otherwise, the same pair PopupModelSimpleItem uses for disabled text.
 */
package com.dorsalix.icarus.ui_common.items

import android.view.LayoutInflater
import android.view.ViewGroup
import com.mikepenz.fastadapter.binding.AbstractBindingItem
import com.dorsalix.icarus.core_common.color
import com.dorsalix.icarus.ui_common.R
import com.dorsalix.icarus.ui_common.databinding.ItemSingleSelectSeparatorBinding

class PopupModelSimpleItemSeparator(
    private val isLightText: Boolean = true
) : AbstractBindingItem<ItemSingleSelectSeparatorBinding>() {
    override val type: Int
        get() = R.id.item_popup_simple_separator

    override fun createBinding(
        inflater: LayoutInflater,
        parent: ViewGroup?
    ): ItemSingleSelectSeparatorBinding = ItemSingleSelectSeparatorBinding.inflate(inflater, parent, false)

    override fun bindView(binding: ItemSingleSelectSeparatorBinding, payloads: List<Any>) {
        super.bindView(binding, payloads)
        // The color is set on every bind, since a recycled separator view may have been bound with
        // the other isLightText value.
        binding.separator.setBackgroundColor(binding.root.context.color(if (isLightText) R.color.white_60 else R.color.black_60))
    }
}
