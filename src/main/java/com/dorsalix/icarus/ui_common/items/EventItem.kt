/*
 * Renders an event row with an optional tinted icon, a loading spinner and colored text. The icon,
 * loading flag and text are mutable, so callers can change them and rebind the same item. bindView
 * sets every view on each pass, so a recycled row carries nothing over from its previous item.
 */
package com.dorsalix.icarus.ui_common.items

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import com.mikepenz.fastadapter.binding.AbstractBindingItem
import com.dorsalix.icarus.core_common.setTint
import com.dorsalix.icarus.core_common.textColor
import com.dorsalix.icarus.core_common.ui.invisible
import com.dorsalix.icarus.core_common.ui.visible
import com.dorsalix.icarus.core_common.ui.visibleElseInvisible
import com.dorsalix.icarus.ui_common.R
import com.dorsalix.icarus.ui_common.databinding.ItemEventBinding

class EventItem(
    val eventIdentifier: String,
    var iconRes: Int? = null,
    var isLoading: Boolean = false,
    var text: String,
    @ColorRes val iconColorRes: Int = R.color.black,
    @ColorRes val textColorRes: Int = R.color.black,
) : AbstractBindingItem<ItemEventBinding>() {
    override val type: Int
        get() = R.id.item_autofly_event

    override fun createBinding(inflater: LayoutInflater, parent: ViewGroup?): ItemEventBinding =
        ItemEventBinding.inflate(inflater, parent, false)

    override fun bindView(binding: ItemEventBinding, payloads: List<Any>) {
        super.bindView(binding, payloads)
        // The icon is made invisible rather than gone, so it keeps its space whether or not an
        // icon is present.
        if (iconRes != null) {
            binding.icon.visible()
            binding.icon.setTint(iconColorRes)
            binding.icon.setImageDrawable(ContextCompat.getDrawable(binding.icon.context, iconRes!!))
        } else {
            binding.icon.invisible()
        }
        // Invisible keeps the spinner's space reserved, so toggling isLoading does not shift the
        // row.
        binding.progress.visibleElseInvisible(isLoading)
        binding.label.text = text
        binding.label.textColor(textColorRes)
    }
}
