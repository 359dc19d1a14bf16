/*
 * Shows a general camera settings row as a FastAdapter item built from a SimpleItemModel: title,
 * optional description, an end label, optional start and end icons and an optional on/off label.
 * bindView sets every view on each call, clearing icons and hiding parts that are absent. Recycled
 * views therefore keep nothing from the row they showed before.
 */
package com.dorsalix.icarus.ui_common.camera_settings

import android.view.LayoutInflater
import android.view.ViewGroup
import com.mikepenz.fastadapter.binding.AbstractBindingItem
import com.dorsalix.icarus.core_common.setTint
import com.dorsalix.icarus.core_common.textColor
import com.dorsalix.icarus.core_common.ui.visible
import com.dorsalix.icarus.core_common.ui.visibleElseGone
import com.dorsalix.icarus.core_common.ui.gone
import com.dorsalix.icarus.core_common.ui.invisible
import com.dorsalix.icarus.ui_common.R
import com.dorsalix.icarus.ui_common.databinding.ItemCameraSettingsBinding

class CameraSettingsItem(val model: ItemModel.SimpleItemModel) :
    AbstractBindingItem<ItemCameraSettingsBinding>() {
    override val type: Int = R.id.item_camera_settings

    override fun createBinding(inflater: LayoutInflater, parent: ViewGroup?): ItemCameraSettingsBinding {
        return ItemCameraSettingsBinding.inflate(inflater, parent, false)
    }

    override fun bindView(binding: ItemCameraSettingsBinding, payloads: List<Any>) {
        super.bindView(binding, payloads)

        binding.label.setText(model.title)
        binding.label.textColor(model.titleColorRes)
        // The spacer after the start icon is shown only when a start icon exists, so the title
        // moves to the edge without one.
        binding.spaceAfterStartIcon.visibleElseGone(model.iconStartRes != null)
        binding.description.setText(model.description)
        binding.description.visibleElseGone(model.description != null)
        binding.labelEnd.setText(model.labelEnd)
        binding.labelEnd.textColor(model.labelEndColorRes)
        // The end spacer is needed when either trailing element, the end icon or the on/off label,
        // will be shown.
        binding.spaceAfterLabelEnd.visibleElseGone(model.iconEndRes != null || model.isActive != null)

        if (model.iconStartRes != null) {
            binding.iconStart.setImageResource(model.iconStartRes)
        } else {
            // Clearing the drawable stops a recycled view from showing the previous row's icon.
            binding.iconStart.setImageDrawable(null)
        }
        binding.iconStart.setTint(model.iconStartColorRes)
        if (model.iconStartRes != null) {
            binding.iconStart.visible()
        } else {
            // Gone collapses the icon's space, while invisible keeps it so titles stay aligned
            // with rows that have an icon.
            if (model.iconStartGoneWhenNotPresent) {
                binding.iconStart.gone()
            } else {
                binding.iconStart.invisible()
            }
        }

        if (model.iconEndRes != null) {
            binding.iconEnd.setImageResource(model.iconEndRes)
        } else {
            binding.iconEnd.setImageDrawable(null)
        }
        binding.iconEnd.setTint(model.iconEndColorRes)
        binding.iconEnd.visibleElseGone(model.iconEndRes != null)

        // A null isActive hides the label. True shows the on text in green, and false shows the
        // off text in red.
        binding.labelOnOff.visibleElseGone(model.isActive != null)
        binding.labelOnOff.setText(if (model.isActive == true) R.string.on else R.string.off)
        binding.labelOnOff.textColor(if (model.isActive == true) R.color.autofly_green else R.color.autofly_red)
    }
}
