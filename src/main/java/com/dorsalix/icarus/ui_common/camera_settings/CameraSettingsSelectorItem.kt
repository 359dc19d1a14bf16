/*
 * Shows a camera setting row with a numeric selector as a FastAdapter item built from a
 * SelectorIntItemModel. bindView sets the title and optional start icon, then configures the
 * selector's range, value and step sizes from the model.
 */
package com.dorsalix.icarus.ui_common.camera_settings

import android.view.LayoutInflater
import android.view.ViewGroup
import com.mikepenz.fastadapter.binding.AbstractBindingItem
import com.dorsalix.icarus.core_common.setTint
import com.dorsalix.icarus.core_common.ui.visibleElseInvisible
import com.dorsalix.icarus.ui_common.R
import com.dorsalix.icarus.ui_common.databinding.ItemCameraSettingsSelectorBinding

class CameraSettingsSelectorItem(val model: ItemModel.SelectorIntItemModel) :
    AbstractBindingItem<ItemCameraSettingsSelectorBinding>() {
    override val type: Int = R.id.item_camera_settings_selector

    override fun createBinding(
        inflater: LayoutInflater,
        parent: ViewGroup?
    ): ItemCameraSettingsSelectorBinding {
        return ItemCameraSettingsSelectorBinding.inflate(inflater, parent, false)
    }

    override fun bindView(binding: ItemCameraSettingsSelectorBinding, payloads: List<Any>) {
        // A null title becomes empty text so a recycled row does not keep an old title.
        binding.title.text = model.title ?: ""

        if (model.iconStartRes != null) {
            binding.iconStart.setImageResource(model.iconStartRes)
        } else {
            // Clearing the drawable stops a recycled view from showing the previous row's icon,
            // and the invisible state then keeps its space.
            binding.iconStart.setImageDrawable(null)
        }
        binding.iconStart.setTint(model.iconStartColorRes)
        binding.iconStart.visibleElseInvisible(model.iconStartRes != null)

        // Large increment buttons appear only when the model has a big step.
        binding.selector.showLargeIncrementButtons = model.changeBigStep != null
        binding.selector.valueTextColorRes = R.color.white
        binding.selector.minValue = model.min
        binding.selector.maxValue = model.max
        binding.selector.currentValue = model.value
        binding.selector.smallIncrementValue = model.changeSmallStep
        // Without a big step, 10 is still stored, though its buttons are hidden. For example, with
        // changeBigStep null the buttons are hidden and largeIncrementValue is 10.
        binding.selector.largeIncrementValue = model.changeBigStep ?: 10
        binding.selector.isManualInputEnabled = false
        binding.selector.inputBackgroundColorRes = R.color.transparent
    }
}
