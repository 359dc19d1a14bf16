package com.dorsalix.icarus.ui_map.street_map

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import com.dorsalix.icarus.ui_map.models.AircraftLimitAnnotationModel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch

/**
 * Функция для управления отображением зоны разрешённого полёта в [map].
 *
 * @param owner экземпляр [LifecycleOwner], регулирующий время наблюдения за обновлением данных.
 * @param lifecycleState состояние [Lifecycle], регулирующее время наблюдения за обновлением данных.
 * @param aircraftLimitFlow поток параметров зоны разрешённого полёта (координаты центра и радиус в метрах).
 *
 * При появлении на потоке значения null передаёт менеджеру пустой центр и нулевой радиус.
 */
internal suspend fun observeAircraftLimit(
    owner: LifecycleOwner,
    lifecycleState: Lifecycle.State,
    aircraftLimitFlow: Flow<AircraftLimitAnnotationModel?>,
    map: AutoflyStreetMap
) {
    // Collection restarts each time the owner reaches lifecycleState and is cancelled below it;
    // returns only when the owner is destroyed.
    owner.repeatOnLifecycle(lifecycleState) {
        aircraftLimitFlow
            .catch { }
            .collect {
                // Null model: null center, radius 0.0. Updates are dropped while the manager is
                // null.
                map.aircraftLimitAnnotationManager?.updateLimitForHomePoint(
                    it?.homePoint, it?.radiusInMeters ?: 0.0
                )
            }
    }
}
