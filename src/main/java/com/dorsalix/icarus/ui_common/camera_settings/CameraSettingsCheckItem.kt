/*
 * Shows one checkbox row of a camera settings list as a FastAdapter item built from a
 * CheckItemModel. The adapter inflates the layout through createBinding, then calls bindView on
 * each bind, which copies the title, the optional description and the selection state into the
 * views.
 */
package com.dorsalix.icarus.ui_common.camera_settings

import android.view.LayoutInflater
import android.view.ViewGroup
import com.mikepenz.fastadapter.binding.AbstractBindingItem
import com.dorsalix.icarus.core_common.ui.visibleElseGone
import com.dorsalix.icarus.ui_common.R
import com.dorsalix.icarus.ui_common.databinding.ItemCameraSettingsCheckBinding

class CameraSettingsCheckItem(val model: ItemModel.CheckItemModel) :
    AbstractBindingItem<ItemCameraSettingsCheckBinding>() {
    /**
     * FastAdapter uses this id as the view type, so these rows reuse only views inflated for this
     * item class.
     */
    override val type: Int = R.id.item_camera_check_settings

    override fun createBinding(inflater: LayoutInflater, parent: ViewGroup?): ItemCameraSettingsCheckBinding {
        return ItemCameraSettingsCheckBinding.inflate(inflater, parent, false)
    }

    override fun bindView(binding: ItemCameraSettingsCheckBinding, payloads: List<Any>) {
        super.bindView(binding, payloads)
        binding.title.setText(model.title)
        binding.description.setText(model.description)
        binding.description.visibleElseGone(model.description != null)
        // The icon is the only sign of selection, with a filled box when selected and an empty
        // outline otherwise.
        binding.iconStart.setImageResource(if (model.isSelected) R.drawable.ic_check_box else R.drawable.ic_check_box_outline_blank)
    }
}
