/*
 * Renders a drawer row with a title, an optional icon, an optional description and a value label.
 * It is configured through mutable properties that bindView reads each time the row is bound. Set
 * them before binding, because later changes only appear on the next bind.
 */
package com.dorsalix.icarus.ui_drawer.items

import android.view.View
import androidx.annotation.DrawableRes
import com.mikepenz.materialdrawer.model.BaseDrawerItem
import com.dorsalix.icarus.core_common.BindingViewHolder
import com.dorsalix.icarus.core_common.ui.visibleElseGone
import com.dorsalix.icarus.core_common.ui.visibleElseInvisible
import com.dorsalix.icarus.ui_drawer.R
import com.dorsalix.icarus.ui_drawer.databinding.ItemCustomValueChangeBinding

class CustomValueChangeItem : BaseDrawerItem<CustomValueChangeItem, CustomValueChangeItem.ViewHolder>() {

    override val layoutRes: Int = R.layout.item_custom_value_change
    override val type: Int = R.id.item_value_change

    @DrawableRes
    var iconRes: Int? = null
    var titleText: String = ""
    var descriptionText: String? = null
    var valueText: String = ""

    override fun getViewHolder(v: View): ViewHolder = ViewHolder(v)

    override fun bindView(holder: ViewHolder, payloads: List<Any>) {
        super.bindView(holder, payloads)
        with(holder.binding) {

            // With no icon the previous image is left in place but hidden as invisible, so the
            // view still takes up its space and the title keeps its position.
            iconRes?.let { leftIcon.setImageResource(it) }
            leftIcon.visibleElseInvisible(iconRes != null)
            mainText.text = titleText
            // A null description leaves the old text untouched, but the view is set to gone so it
            // takes no space.
            descriptionText?.let { secondaryText.text = it }
            secondaryText.visibleElseGone(descriptionText != null)
            valueLabel.text = valueText
        }
    }

    class ViewHolder(v: View) : BindingViewHolder<ItemCustomValueChangeBinding>(v, ItemCustomValueChangeBinding::bind)
}
