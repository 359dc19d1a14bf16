/*
 * Turns one string into a FastAdapter list row using the single-select layout, painting the label
 * and optional icon in one colour chosen from the selection, disabled and light-text flags. The
 * adapter calls createBinding when it needs a new view and bindView on each display, so all
 * per-row state is written in bindView.
 */
package com.dorsalix.icarus.ui_common.items

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import com.mikepenz.fastadapter.binding.AbstractBindingItem
import com.dorsalix.icarus.core_common.setTint
import com.dorsalix.icarus.core_common.textColor
import com.dorsalix.icarus.core_common.ui.visibleElseGone
import com.dorsalix.icarus.ui_common.R
import com.dorsalix.icarus.ui_common.databinding.ItemSingleSelectBinding

class PopupSimpleItem(
    private val item:String,
    private val isLightText:Boolean = true,
    @ColorRes private val selectedColor:Int = R.color.autofly_green,
    private val withIcon:Boolean = false,
    @DrawableRes private val iconRes:Int = R.drawable.ic_done_24px,
    private val isDisabled:Boolean = false,
): AbstractBindingItem<ItemSingleSelectBinding>(){

    override val type: Int
        get() = R.id.item_popup_simple

    override fun createBinding(
        inflater: LayoutInflater,
        parent: ViewGroup?
    ): ItemSingleSelectBinding {
        return ItemSingleSelectBinding.inflate(inflater, parent, false)
    }

    @SuppressLint("SetTextI18n")
    override fun bindView(binding: ItemSingleSelectBinding, payloads: List<Any>) {
        super.bindView(binding, payloads)

        // Order matters because selection is checked first. A selected row gets selectedColor even
        // when disabled, and an unselected disabled row with dark text gets black_60.
        val color = when {
            isSelected -> selectedColor
            isDisabled && isLightText -> R.color.white_60

            isDisabled && !isLightText -> R.color.black_60
            isLightText -> R.color.white

            else -> R.color.black
        }

        // The image and tint are set even when the icon is hidden, so a recycled view never keeps
        // another row's icon. Only visibility depends on both withIcon and isSelected.
        binding.icon.visibleElseGone(withIcon && isSelected)
        binding.icon.setImageResource(iconRes)
        binding.icon.setTint(color)

        binding.label.text = item
        binding.label.textColor(color)
    }

}
