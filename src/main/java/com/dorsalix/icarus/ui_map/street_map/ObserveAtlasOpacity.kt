/*
 * Sends each opacity value from the flow to the map's atlas annotation manager, but only while the
 * owner's lifecycle is at least the given state.
 */
package com.dorsalix.icarus.ui_map.street_map

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch

/**
 * Функция для изменения прозрачности аннотаций атласа c учётом параметра [opacityFlow].
 */
internal suspend fun observeAtlasOpacity(
    owner: LifecycleOwner,
    lifecycleState: Lifecycle.State,
    opacityFlow: Flow<Float>,
    map: AutoflyStreetMap
) {
    // Collection is cancelled when the lifecycle drops below lifecycleState and starts again when
    // it returns. This call suspends until the owner is destroyed.
    owner.repeatOnLifecycle(lifecycleState) {
        opacityFlow
            .catch { }
            .collect {
                // A value is dropped while atlasAnnotationManager is null.
                map.atlasAnnotationManager?.updateOpacity(it)
            }
    }
}
