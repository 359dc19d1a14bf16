/*
 * Maps a turbine blade to a lowercase label and uses it to find the matching task blade in a list
 * that may be null. Because the stored label is lowercased first, "Blade A" matches BLADE_A.
 */
package com.dorsalix.icarus.core_sdk_architecture.mission.history

import com.dorsalix.icarus.core_models.local.mission.TurbineBlade
import com.dorsalix.icarus.core_models.rest.TaskPropertiesBlade

internal fun TurbineBlade.jsonName(): String {
    return when (this) {
        TurbineBlade.BLADE_A -> "blade a"
        TurbineBlade.BLADE_B -> "blade b"
        TurbineBlade.BLADE_C -> "blade c"
    }
}

internal fun List<TaskPropertiesBlade>?.taskBladeBySelectedBlade(
    selectedBlade: TurbineBlade?
): TaskPropertiesBlade? {
    selectedBlade ?: return null
    // Returns null when the list is null or no label matches. A blade with a null label never
    // matches.
    return this?.firstOrNull { taskBlade ->
        taskBlade.label?.lowercase() == selectedBlade.jsonName()
    }
}
