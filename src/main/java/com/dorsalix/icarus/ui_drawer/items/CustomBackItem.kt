/*
 * Defines a materialdrawer row that shows a title and a back icon. Binding sets the title from the
 * item's name and routes taps on the back icon to the BackItemListener given at construction. The
 * layout and type id identify this row kind to the drawer's adapter.
 */
package com.dorsalix.icarus.ui_drawer.items

import android.content.Context
import android.view.View
import com.mikepenz.materialdrawer.model.BaseDrawerItem
import com.dorsalix.icarus.core_common.BindingViewHolder
import com.dorsalix.icarus.ui_drawer.R
import com.dorsalix.icarus.ui_drawer.databinding.ItemCustomBackBinding

class CustomBackItem(private val backItemListener: BackItemListener)
    : BaseDrawerItem<CustomBackItem, CustomBackItem.ViewHolder>() {

    override val layoutRes: Int = R.layout.item_custom_back
    override val type: Int = R.id.custom_back_item

    override fun getViewHolder(v: View): ViewHolder = ViewHolder(v)

    override fun bindView(holder: ViewHolder, payloads: List<Any>) {
        super.bindView(holder, payloads)
        val ctx: Context = holder.itemView.context
        // Every bind resets the view id to this item's hash, so a recycled view takes the id of
        // the item now bound to it.
        holder.itemView.id = hashCode()
        // The name is optional, and when it is null the title text is set to null.
        holder.binding.title.text = name?.getText(ctx)

        holder.binding.backIcon.setOnClickListener {
            backItemListener.onBackClick()
        }
    }

    class ViewHolder(v: View) :
        BindingViewHolder<ItemCustomBackBinding>(v, ItemCustomBackBinding::bind)

    interface BackItemListener {
        fun onBackClick()
    }
}
