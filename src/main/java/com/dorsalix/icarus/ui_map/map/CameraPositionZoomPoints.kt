/*
 * Stores the data manager's zoom points into the caller's holder, which is typed Any? so any
 * result fits.
 */
package com.dorsalix.icarus.ui_map.map

import kotlin.jvm.internal.Ref

internal suspend fun loadCameraPositionZoomPoints(
    result: Ref.ObjectRef<Any?>,
    mapDataManager: AutoflyMapDataManager,
) {
    result.element = mapDataManager.getZoomPoints()
}
