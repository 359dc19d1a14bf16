package com.dorsalix.icarus.core_models.local.mission

data class TurbineInspectionConfig(
    val selectedBlade: TurbineBlade? = null,
    val selectedSide: TurbineSide? = null,
) {
    /**
     * Returns null without a blade; otherwise the blade letter, then, when a side is chosen, a
     * hyphen and the side's enum name, e.g. "B-PS".
     */
    fun getTitle(): String? {
        return selectedBlade?.visibleName?.let {
            selectedSide?.let { side -> "${it}-${side.name}" } ?: it
        }
    }

    val isSelected: Boolean
        get() = this.selectedBlade != null && this.selectedSide != null
}
