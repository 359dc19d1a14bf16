/*
 * Renders one configurable row of a navigation drawer built on the materialdrawer library. Callers
 * set the public fields, and bindView then copies them onto the views in the
 * ItemCustomDrawerBinding held by ViewHolder. Resource-id fields use -1 to mean unset, and an
 * unset icon or text clears or hides its view. The colour fields hold colour resource ids, not
 * resolved colours. Rows are recycled, so each bind sets every view's content and visibility
 * again, and a field left unset clears whatever an earlier item showed.
 */
package com.dorsalix.icarus.ui_drawer.items

import android.content.res.ColorStateList
import android.util.TypedValue
import android.view.View
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.core.content.ContextCompat
import com.mikepenz.materialdrawer.model.BaseDrawerItem
import com.dorsalix.icarus.core_common.BindingViewHolder
import com.dorsalix.icarus.core_common.setTint
import com.dorsalix.icarus.core_common.textColor
import com.dorsalix.icarus.core_common.ui.gone
import com.dorsalix.icarus.core_common.ui.visible
import com.dorsalix.icarus.core_common.ui.visibleElseGone
import com.dorsalix.icarus.ui_drawer.R
import com.dorsalix.icarus.ui_drawer.databinding.ItemCustomDrawerBinding

class CustomDrawerItem : BaseDrawerItem<CustomDrawerItem, CustomDrawerItem.ViewHolder>() {
    override val layoutRes get() = R.layout.item_custom_drawer
    override val type get() = R.id.custom_drawer_item
    override fun getViewHolder(v: View): ViewHolder {
        return ViewHolder(v)
    }

    /**
     * -1 means no icon, and bindView then clears the drawable so a recycled row does not keep an
     * old one.
     */
    var leftIconRes: Int = -1
    var rightIconRes: Int = -1
    /**
     * This is the string resource id for the line above the main text. Both -1 and a resource that
     * resolves to a blank string hide the line.
     */
    var secondaryTextAboveRes: Int = -1
    /**
     * These are the lines below the main text. A null value hides its line, but an empty string
     * keeps the view shown.
     */
    var secondaryText1: String? = null
    var secondaryText2: String? = null

    @ColorRes
    var leftIconColorRes: Int = R.color.drawer_secondary_text

    @ColorRes
    var rightIconColorRes: Int = R.color.drawer_secondary_text

    @ColorRes
    var backgroundColor = R.color.drawer_background

    @ColorRes
    var secondaryTextAboveResColor = R.color.drawer_secondary_text

    @ColorRes
    var secondaryText1Color = R.color.drawer_secondary_text

    @ColorRes
    var secondaryText2Color = R.color.drawer_secondary_text

    /**
     * When both are set, rightText takes priority over rightTextRes.
     */
    var rightTextRes: Int = -1
    var rightText: String? = null

    @DimenRes
    var rightTextSizeRes: Int = R.dimen.font_default

    /**
     * -1 lets bindView pick the colour: green when rightTextRes is R.string.on, and red otherwise.
     */
    @ColorRes
    var rightTextColor: Int = -1

    override fun bindView(holder: ViewHolder, payloads: List<Any>) {
        super.bindView(holder, payloads)
        val context = holder.itemView.context
        holder.itemView.id = hashCode()

        holder.binding.root.setBackgroundColor(ContextCompat.getColor(context, backgroundColor))
        holder.binding.mainText.text = name?.getText(context)
        // The main text is white when the item has no textColor set.
        holder.binding.mainText.setTextColor(textColor ?: ColorStateList.valueOf(ContextCompat.getColor(context, R.color.white)))

        holder.binding.leftIcon.setTint(leftIconColorRes)
        holder.binding.rightIcon.setTint(rightIconColorRes)

        if (leftIconRes == -1) {
            holder.binding.leftIcon.setImageDrawable(null)
        } else {
            holder.binding.leftIcon.setImageResource(leftIconRes)
        }

        if (rightIconRes == -1) {
            holder.binding.rightIcon.setImageDrawable(null)
        } else {
            holder.binding.rightIcon.setImageResource(rightIconRes)
        }

        val secondaryTextAbove = if (secondaryTextAboveRes != -1) context.getString(secondaryTextAboveRes) else null
        holder.binding.secondaryTextAbove.text = secondaryTextAbove

        holder.binding.secondaryTextAbove.textColor(secondaryTextAboveResColor)
        holder.binding.secondaryTextAbove.visibleElseGone(!secondaryTextAbove.isNullOrBlank())

        holder.binding.secondaryTextBelow1.text = secondaryText1
        holder.binding.secondaryTextBelow2.text = secondaryText2

        holder.binding.secondaryTextBelow1.visibleElseGone(secondaryText1 != null)
        holder.binding.secondaryTextBelow2.visibleElseGone(secondaryText2 != null)

        holder.binding.secondaryTextBelow1.textColor(secondaryText1Color)
        holder.binding.secondaryTextBelow2.textColor(secondaryText2Color)

        // With rightText null and rightTextRes set to R.string.on, this gives the resolved string.
        // With both unset it gives null, which hides the view.
        val rightText = this.rightText ?: if (this.rightTextRes != -1) context.getString(rightTextRes) else null

        if (rightText != null) {
            holder.binding.rightText.visible()
            holder.binding.rightText.text = rightText
            // The default colour depends on rightTextRes even when rightText supplied the shown
            // text. For example, rightText set with rightTextRes at -1 shows in red.
            if (rightTextColor == -1) {
                holder.binding.rightText.textColor(if (rightTextRes == R.string.on) R.color.drawer_green else R.color.drawer_red)
            } else {
                holder.binding.rightText.textColor(rightTextColor)
            }
        } else {
            holder.binding.rightText.gone()
        }

        // The size is applied in raw pixels from the dimension resource. It runs whether or not
        // the view is shown.
        holder.binding.rightText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimensionPixelSize(rightTextSizeRes).toFloat())
    }

    class ViewHolder(v: View) : BindingViewHolder<ItemCustomDrawerBinding>(
        v,
        ItemCustomDrawerBinding::bind
    )
}
