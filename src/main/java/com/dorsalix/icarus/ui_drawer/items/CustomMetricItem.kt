/*
 * Draws a drawer row with metric and imperial buttons and highlights the one that matches the
 * isMetric flag fixed at construction. On bind it resolves two colors from the row's context. The
 * selected button gets the highlight color and the other gets the drawer background.
 */
package com.dorsalix.icarus.ui_drawer.items

import android.view.View
import androidx.core.content.ContextCompat
import com.mikepenz.materialdrawer.model.BaseDrawerItem
import com.dorsalix.icarus.core_common.BindingViewHolder
import com.dorsalix.icarus.ui_drawer.R
import com.dorsalix.icarus.ui_drawer.databinding.ItemCustomMetricBinding

internal class CustomMetricItem(private val isMetric: Boolean) : BaseDrawerItem<CustomMetricItem, CustomMetricItem.ViewHolder>() {

    override val layoutRes = R.layout.item_custom_metric

    override val type = R.id.item_drawer_metric

    override fun getViewHolder(v: View) = ViewHolder(v)

    override fun bindView(holder: ViewHolder, payloads: List<Any>) {
        super.bindView(holder, payloads)

        val context = holder.binding.root.context

        val primary = ContextCompat.getColor(context, R.color.autofly_green)
        val secondary = ContextCompat.getColor(context, R.color.drawer_background)

        holder.binding.apply {
            // For example, isMetric = true paints metricButton autofly_green and imperialButton
            // drawer_background, and false swaps the two.
            metricButton.setBackgroundColor(if (isMetric) primary else secondary)
            imperialButton.setBackgroundColor(if (isMetric) secondary else primary)
        }
    }

    class ViewHolder(v: View) : BindingViewHolder<ItemCustomMetricBinding>(v, ItemCustomMetricBinding::bind)
}
