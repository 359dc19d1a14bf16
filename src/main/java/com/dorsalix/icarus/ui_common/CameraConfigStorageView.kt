/*
 * Shows a summary of camera storage. It has a storage icon chosen from both location and icon
 * state, colour mode and image format labels, and a title/value row that switches between status
 * and capacity. setState overwrites every field from one CameraStorageState. In the layout editor
 * only the raw layout is inflated and setState returns at once.
 */
package com.dorsalix.icarus.ui_common

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import com.dorsalix.icarus.core_common.ui.visibleElseGone
import com.dorsalix.icarus.core_models.local.CameraStorageState
import com.dorsalix.icarus.core_models.local.StorageIconState
import com.dorsalix.icarus.core_models.local.StorageLocation
import com.dorsalix.icarus.ui_common.databinding.ViewCameraConfigStorageBinding

class CameraConfigStorageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Null in the layout editor. setState does nothing while it is null.
     */
    private var _binding: ViewCameraConfigStorageBinding? = null

    init {
        if (!isInEditMode) {
            // attachToRoot is true, so the inflated views are added directly under this view.
            _binding = ViewCameraConfigStorageBinding.inflate(LayoutInflater.from(context), this, true)
        } else {
            LayoutInflater.from(context).inflate(R.layout.view_camera_config_storage, this, true)
        }
    }

    fun setState(state: CameraStorageState) {
        val b = _binding ?: return

        b.storageIcon.setImageResource(iconRes(state.location, state.iconState))

        b.cameraColor.text = state.colorModeText
        // An empty label is gone rather than invisible, so it takes no space in the constraint
        // chain.
        b.cameraColor.visibleElseGone(state.colorModeText.isNotEmpty())

        b.imageFormat.text = state.imageFormatText
        b.imageFormat.visibleElseGone(state.imageFormatText.isNotEmpty())
        // The one isStatusMode flag picks both title and value, so the pair always matches.
        b.statusTitle.text = if (state.isStatusMode) "Status" else "Capacity"
        b.statusValue.text = if (state.isStatusMode) state.statusText else state.capacityText
    }

    /**
     * A nested exhaustive when, e.g. SD_CARD with NOT_INSERTED gives cp_ic_config_sd_none. A new
     * location or icon state must be added in every branch.
     */
    private fun iconRes(location: StorageLocation, icon: StorageIconState): Int = when (location) {
        StorageLocation.SD_CARD -> when (icon) {
            StorageIconState.NORMAL       -> R.drawable.cp_ic_config_sd_normal
            StorageIconState.WARNING      -> R.drawable.cp_ic_config_sd_warning
            StorageIconState.NOT_INSERTED -> R.drawable.cp_ic_config_sd_none
        }
        StorageLocation.INTERNAL -> when (icon) {
            StorageIconState.NORMAL       -> R.drawable.cp_ic_config_internal_normal
            StorageIconState.WARNING      -> R.drawable.cp_ic_config_internal_warning
            StorageIconState.NOT_INSERTED -> R.drawable.cp_ic_config_internal_none
        }
    }
}
