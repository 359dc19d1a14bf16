/*
 * Renders one device health message as a list row with a title, an optional description and a
 * rounded background coloured by the message's warning level. The model is fixed when the item is
 * built, and bindView reads it again on every bind.
 */
package com.dorsalix.icarus.ui_common.pre_flight_check

import android.view.LayoutInflater
import android.view.ViewGroup
import com.mikepenz.fastadapter.binding.AbstractBindingItem
import com.dorsalix.icarus.core_common.createRoundedRectangleDrawable
import com.dorsalix.icarus.core_common.extensions.colorRes
import com.dorsalix.icarus.core_common.ui.visibleElseGone
import com.dorsalix.icarus.core_models.local.AutoflyDeviceHealthMessage
import com.dorsalix.icarus.ui_common.R
import com.dorsalix.icarus.ui_common.databinding.ItemHealthStatusBinding

class ItemHealthStatus(private val model: AutoflyDeviceHealthMessage) : AbstractBindingItem<ItemHealthStatusBinding>() {
    override fun createBinding(inflater: LayoutInflater, parent: ViewGroup?): ItemHealthStatusBinding {
        return ItemHealthStatusBinding.inflate(inflater, parent, false)
    }

    override val type: Int
        get() = R.id.item_health_status

    override fun bindView(binding: ItemHealthStatusBinding, payloads: List<Any>) {
        super.bindView(binding, payloads)
        binding.label.text = model.title
        binding.description.text = model.description
        // A description that is null, empty or only whitespace hides the description view.
        binding.description.visibleElseGone(!model.description.isNullOrBlank())
        binding.container.background = createRoundedRectangleDrawable(
            binding.root.context,
            model.warningLevel?.colorRes() ?: R.color.autofly_light_gray2,
            R.dimen.small_padding
        )
    }
}
