/*
 * Draws the drawer's header row. Its only bound content is the email text, which must be set
 * through the email field before binding.
 */
package com.dorsalix.icarus.ui_drawer.items

import android.view.View
import com.mikepenz.materialdrawer.model.BaseDrawerItem
import com.dorsalix.icarus.core_common.BindingViewHolder
import com.dorsalix.icarus.ui_drawer.R
import com.dorsalix.icarus.ui_drawer.databinding.ItemCustomHeaderBinding

class CustomHeader() : BaseDrawerItem<CustomHeader, CustomHeader.ViewHolder>() {
    override val layoutRes get() = R.layout.item_custom_header
    override val type get() = R.id.custom_header_item
    override fun getViewHolder(v: View): ViewHolder {
        return ViewHolder(v)
    }

    /**
     * This defaults to an empty string, so a header whose email was never set shows blank email
     * text.
     */
    var email: String = ""

    override fun bindView(holder: ViewHolder, payloads: List<Any>) {
        super.bindView(holder, payloads)

        holder.binding.email.text = email
    }

    class ViewHolder(v: View) : BindingViewHolder<ItemCustomHeaderBinding>(
        v,
        ItemCustomHeaderBinding::bind
    )
}
