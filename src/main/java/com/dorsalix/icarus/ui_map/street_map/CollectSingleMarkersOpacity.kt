package com.dorsalix.icarus.ui_map.street_map

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch

/**
 * Функция для изменения прозрачности маркеров с учётом параметра [opacityFlow].
 */
internal suspend fun collectSingleMarkersOpacity(
    opacityFlow: Flow<Float>,
    map: AutoflyStreetMap
) {
    // Runs in the caller's scope; an upstream error ends collection for good.
    opacityFlow
        .catch { }
        .collect {
            map.singleMarkersAnnotationManager?.updateOpacity(it)
        }
}
