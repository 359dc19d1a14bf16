package com.dorsalix.icarus.core_models.local.mission

data class TurbineInspectionConfig(
    val selectedBlade: TurbineBlade? = null,
    val selectedSide: TurbineSide? = null,
) {
    /**
     * Returns null without a blade; otherwise the blade letter, a hyphen, then the side's enum
     * name, e.g. "B-PS".
     */
    fun getTitle(): String? {
        return selectedBlade?.visibleName?.let {
            "${it}-${selectedSide?.name}"
        }
    }

    val isSelected: Boolean
        get() = this.selectedBlade != null && this.selectedSide != null
}
