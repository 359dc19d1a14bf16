/*
 * Shows one label and value pair as a FastAdapter recycler row: createBinding inflates the row
 * layout without attaching it to the parent, and bindView writes the two strings the item holds.
 */
package com.dorsalix.icarus.ui_missions.views.items

import android.view.LayoutInflater
import android.view.ViewGroup
import com.mikepenz.fastadapter.binding.AbstractBindingItem
import com.dorsalix.icarus.ui_missions.R
import com.dorsalix.icarus.ui_missions.databinding.ItemSettingsSumUpBinding

class SettingsSumUpItem(
    private val label: String,
    private val value: String,
) : AbstractBindingItem<ItemSettingsSumUpBinding>() {

    override val type: Int
        get() = R.id.item_mission_settings_item

    override fun createBinding(
        inflater: LayoutInflater,
        parent: ViewGroup?,
    ): ItemSettingsSumUpBinding = ItemSettingsSumUpBinding.inflate(inflater, parent, false)

    override fun bindView(
        binding: ItemSettingsSumUpBinding,
        payloads: List<Any>,
    ) {
        super.bindView(binding, payloads)
        // The label is wrapped with a bullet and a colon, so "Speed" is shown as " • Speed:".
        binding.label.text = " • ${label}:"
        binding.value.text = value
    }
}
