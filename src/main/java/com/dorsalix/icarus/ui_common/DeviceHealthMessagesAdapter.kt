/*
 * RecyclerView adapter over a fixed list of device health messages. Each row shows the title
 * coloured by warning level, and the description below it when there is one. The list is held as
 * passed in, and getItemCount reads its size on each call.
 */
package com.dorsalix.icarus.ui_common

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dorsalix.icarus.core_models.local.AutoflyDeviceHealthMessage
import com.dorsalix.icarus.core_models.local.AutoflyWarningLevel
import com.dorsalix.icarus.ui_common.databinding.ItemDeviceHealthMessageBinding

class DeviceHealthMessagesAdapter(
    private val messages: List<AutoflyDeviceHealthMessage>
) : RecyclerView.Adapter<DeviceHealthMessagesAdapter.ViewHolder>() {

    class ViewHolder(val binding: ItemDeviceHealthMessageBinding) :
        RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = ItemDeviceHealthMessageBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val message = messages[position]
        with(holder.binding) {
            titleText.text = message.title
            titleText.setTextColor(root.context.getColor(levelColor(message.warningLevel)))
            // Both branches set visibility because holders are reused; without the VISIBLE call, a
            // row that earlier had no description would stay hidden.
            if (!message.description.isNullOrBlank()) {
                descriptionText.text = message.description
                descriptionText.visibility = View.VISIBLE
            } else {
                descriptionText.visibility = View.GONE
            }
        }
    }

    override fun getItemCount(): Int = messages.size

    /**
     * A null level, or any level other than ERROR and WARNING, falls back to white.
     */
    private fun levelColor(level: AutoflyWarningLevel?): Int = when (level) {
        AutoflyWarningLevel.ERROR -> R.color.autofly_red
        AutoflyWarningLevel.WARNING -> R.color.orange
        else -> R.color.white
    }
}
