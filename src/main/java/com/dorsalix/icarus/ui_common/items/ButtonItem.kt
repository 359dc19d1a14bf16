/*
 * Defines a FastAdapter list item that inflates a button layout and sets the button's text from a
 * string resource, carrying an optional tag the item itself never reads.
 */
package com.dorsalix.icarus.ui_common.items

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.annotation.StringRes
import com.mikepenz.fastadapter.binding.AbstractBindingItem
import com.dorsalix.icarus.ui_common.R
import com.dorsalix.icarus.ui_common.databinding.ItemButtonBinding

class ButtonItem(
    @StringRes val titleRes: Int,
    val customTag: String? = null
) : AbstractBindingItem<ItemButtonBinding>() {
    /**
     * The layout id doubles as the view type, so every ButtonItem shares recycled views.
     */
    override val type: Int
        get() = R.id.item_button

    override fun createBinding(
        inflater: LayoutInflater,
        parent: ViewGroup?
    ): ItemButtonBinding =
        ItemButtonBinding.inflate(inflater, parent, false)

    override fun bindView(binding: ItemButtonBinding, payloads: List<Any>) {
        super.bindView(binding, payloads)
        binding.button.text = binding.root.context.getString(titleRes)
    }
}
