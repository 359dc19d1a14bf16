/*
 * Draws a subheader row in a popup list, showing the header model's text with equal top and bottom
 * padding from a dimension resource and a softer white or black chosen by the isLightText flag.
 */
package com.dorsalix.icarus.ui_common.items

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.annotation.DimenRes
import com.mikepenz.fastadapter.binding.AbstractBindingItem
import com.dorsalix.icarus.core_common.textColor
import com.dorsalix.icarus.ui_common.PopupItemModel
import com.dorsalix.icarus.ui_common.R
import com.dorsalix.icarus.ui_common.databinding.ItemSingleSelectSubheaderBinding

class PopupModelSimpleItemHeader(
    private val model: PopupItemModel.Header,
    private val isLightText: Boolean = true,
    @DimenRes private val verticalPaddingRes: Int = R.dimen.default_padding
) :
    AbstractBindingItem<ItemSingleSelectSubheaderBinding>() {
    override val type: Int
        get() = R.id.item_popup_simple_sub_header

    override fun createBinding(
        inflater: LayoutInflater,
        parent: ViewGroup?
    ): ItemSingleSelectSubheaderBinding = ItemSingleSelectSubheaderBinding.inflate(inflater, parent, false)

    override fun bindView(binding: ItemSingleSelectSubheaderBinding, payloads: List<Any>) {
        super.bindView(binding, payloads)
        binding.label.text = model.item
        // Only vertical padding is replaced; left and right are read back from the label so the
        // layout's horizontal padding is kept.
        binding.label.setPadding(
            binding.label.paddingLeft,
            binding.root.context.resources.getDimensionPixelSize(verticalPaddingRes),
            binding.label.paddingRight,
            binding.root.context.resources.getDimensionPixelSize(verticalPaddingRes)
        )
        // Light text uses white_80 and dark text uses black_75, dimmer than the full white or
        // black that PopupModelSimpleItem gives enabled, unselected entries.
        binding.label.textColor(if (isLightText) R.color.white_80 else R.color.black_75)
    }
}
