/*
 * Holds option labels plus selected and automatic indexes; -1 means none, which makes
 * selectedLabel null.
 */
package com.dorsalix.icarus.core_models.local

data class AutoflyValueRange(
    val labels: List<String> = emptyList(),
    val selectedIndex: Int = -1,
    val autoIndex: Int = -1
) {
    val selectedLabel: String? get() = labels.getOrNull(selectedIndex)
    val autoSupported: Boolean get() = autoIndex >= 0
    val isAuto: Boolean get() = selectedIndex >= 0 && selectedIndex == autoIndex
}
