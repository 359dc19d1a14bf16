/*
 * Draws one selectable entry of a popup list. A single color is picked for both the checkmark icon
 * and the label from the selection, disabled and light-text flags, and equal top and bottom
 * padding is applied from a dimension resource. isSelected comes from the FastAdapter base item,
 * so the adapter's selection state drives the highlight on each bind.
 */
package com.dorsalix.icarus.ui_common.items

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.annotation.DrawableRes
import com.mikepenz.fastadapter.binding.AbstractBindingItem
import com.dorsalix.icarus.core_common.setTint
import com.dorsalix.icarus.core_common.textColor
import com.dorsalix.icarus.core_common.ui.visibleElseGone
import com.dorsalix.icarus.ui_common.PopupItemModel
import com.dorsalix.icarus.ui_common.R
import com.dorsalix.icarus.ui_common.databinding.ItemSingleSelectBinding

class PopupModelSimpleItem(
    val model: PopupItemModel.Item,
    private val isLightText: Boolean = true,
    @ColorRes private val selectedColor: Int = R.color.autofly_green,
    private val withIcon: Boolean = false,
    @DrawableRes private val iconRes: Int = R.drawable.ic_done_24px,
    private val isDisabled: Boolean = false,
    @DimenRes private val verticalPaddingRes: Int = R.dimen.default_padding
) :
    AbstractBindingItem<ItemSingleSelectBinding>() {
    override val type: Int
        get() = R.id.item_popup_simple

    override fun createBinding(
        inflater: LayoutInflater,
        parent: ViewGroup?
    ): ItemSingleSelectBinding = ItemSingleSelectBinding.inflate(inflater, parent, false)

    override fun bindView(binding: ItemSingleSelectBinding, payloads: List<Any>) {
        super.bindView(binding, payloads)
        // Selection wins over every other flag, so a selected disabled item still uses
        // selectedColor; otherwise, for example, isDisabled true with isLightText false gives
        // black_60.
        val colorRes = if (isSelected) {
            selectedColor
        } else if (isDisabled && isLightText) {
            R.color.white_60
        } else if (isDisabled && !isLightText) {
            R.color.black_60
        } else if (isLightText) {
            R.color.white
        } else {
            R.color.black
        }

        // The icon shows only when withIcon is set and the item is selected; its image and tint
        // are still set while it is hidden.
        binding.icon.visibleElseGone(withIcon && isSelected)
        binding.icon.setImageResource(iconRes)
        binding.icon.setTint(colorRes)
        binding.label.text = model.item
        binding.label.textColor(colorRes)
        binding.label.setPadding(
            binding.label.paddingLeft,
            binding.root.context.resources.getDimensionPixelSize(verticalPaddingRes),
            binding.label.paddingRight,
            binding.root.context.resources.getDimensionPixelSize(verticalPaddingRes)
        )
    }
}
