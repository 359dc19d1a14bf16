/*
 * Shows a plain text label in a FastAdapter list, white by default or black when isLightText is
 * false, with no selected or disabled state.
 */
package com.dorsalix.icarus.ui_common.items

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import com.mikepenz.fastadapter.binding.AbstractBindingItem
import com.dorsalix.icarus.core_common.textColor
import com.dorsalix.icarus.ui_common.R
import com.dorsalix.icarus.ui_common.databinding.ItemSimpleTextBinding

class PopupSimpleTextItem(
    private val item: String,
    private val isLightText: Boolean = true,
) : AbstractBindingItem<ItemSimpleTextBinding>() {

    override val type: Int
        get() = R.id.item_simple_text

    override fun createBinding(inflater: LayoutInflater, parent: ViewGroup?): ItemSimpleTextBinding {
        return ItemSimpleTextBinding.inflate(inflater, parent, false)
    }

    @SuppressLint("SetTextI18n")
    override fun bindView(binding: ItemSimpleTextBinding, payloads: List<Any>) {
        super.bindView(binding, payloads)
        binding.label.text = item
        // The colour is written on every bind because a recycled view would otherwise keep the
        // colour from the row it showed before.
        binding.label.textColor(if (isLightText) R.color.white else R.color.black)
    }

}
