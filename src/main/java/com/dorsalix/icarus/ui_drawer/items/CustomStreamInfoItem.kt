/*
 * Shows streaming statistics in a drawer row: video and audio transmit bit rates and the frame
 * rate, taken from an optional StreamStats. On bind it sets the row id from the item's hashCode
 * and paints the background from the mutable backgroundColor resource. It then writes the three
 * values as text labels.
 */
package com.dorsalix.icarus.ui_drawer.items

import android.view.View
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import com.mikepenz.materialdrawer.model.BaseDrawerItem
import com.dorsalix.icarus.core_common.BindingViewHolder
import com.dorsalix.icarus.core_models.local.StreamStats
import com.dorsalix.icarus.ui_drawer.R
import com.dorsalix.icarus.ui_drawer.databinding.ItemStreamInfoBinding

internal class CustomStreamInfoItem(private val streamInfo: StreamStats? = null) : BaseDrawerItem<CustomStreamInfoItem, CustomStreamInfoItem.ViewHolder>() {

    override val layoutRes: Int = R.layout.item_stream_info

    override val type: Int = R.id.custom_stream_info

    /**
     * Holds a color resource id, not a color value. It is resolved through ContextCompat only
     * inside bindView, so a change shows up on the next bind.
     */
    @ColorRes var backgroundColor = R.color.drawer_background

    override fun getViewHolder(v: View) = ViewHolder(v)

    override fun bindView(holder: ViewHolder, payloads: List<Any>) {
        super.bindView(holder, payloads)

        val context = holder.itemView.context

        holder.itemView.id = hashCode()
        holder.binding.root.setBackgroundColor(ContextCompat.getColor(context, backgroundColor))

        // If streamInfo, or the field being read, is null, the value falls back to 0. A row bound
        // before any stats arrive therefore shows 0 for all three values.
        val videoBitRate = "${streamInfo?.txVideoKBitRate ?: 0} kpbs"
        val audioBitRate = "${streamInfo?.txAudioKBitRate ?: 0} kpbs"
        val fps = "${streamInfo?.fps ?: 0}"

        holder.binding.videoBitRate.text = videoBitRate
        holder.binding.audioBitRate.text = audioBitRate
        holder.binding.fps.text = fps
    }

    class ViewHolder(v: View) : BindingViewHolder<ItemStreamInfoBinding>(v, ItemStreamInfoBinding::bind)
}
