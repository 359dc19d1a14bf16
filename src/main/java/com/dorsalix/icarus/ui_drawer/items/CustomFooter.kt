/*
 * Draws the drawer's footer row, which shows an email address and a sign-out control. Sign-out
 * taps go to the optional listener passed to the constructor.
 */
package com.dorsalix.icarus.ui_drawer.items

import android.view.View
import com.mikepenz.materialdrawer.model.BaseDrawerItem
import com.dorsalix.icarus.core_common.BindingViewHolder
import com.dorsalix.icarus.ui_drawer.R
import com.dorsalix.icarus.ui_drawer.databinding.ItemCustomFooterBinding

class CustomFooter(val listener : CustomFooterClickListener? = null,) : BaseDrawerItem<CustomFooter, CustomFooter.ViewHolder>() {
    override val layoutRes get() = R.layout.item_custom_footer
    override val type get() = R.id.custom_footer_item
    override fun getViewHolder(v: View): ViewHolder {
        return ViewHolder(v)
    }

    var email: String = ""

    override fun bindView(holder: ViewHolder, payloads: List<Any>) {
        super.bindView(holder, payloads)

        holder.binding.email.text = email

        // The click handler is set again on every bind. With no listener, a tap does nothing.
        holder.binding.signOut.setOnClickListener {
            listener?.onSignOutClick()
        }
    }

    class ViewHolder(v: View) : BindingViewHolder<ItemCustomFooterBinding>(
        v,
        ItemCustomFooterBinding::bind
    )

    /**
     * The host implements this to react when the user taps sign-out.
     */
    interface CustomFooterClickListener {
        fun onSignOutClick()
    }
}
