package com.dorsalix.icarus.ui_map.map

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import com.mapbox.geojson.Point
import com.dorsalix.icarus.core_models.local.AutoflyRadlFile
import com.dorsalix.icarus.ui_map.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.catch

/**
 * Suspends until the owner is destroyed; a caught error ends collection until the owner re-enters
 * state.
 */
internal suspend fun AutoflyMap.launchAndCollectRadlFiles(

    owner: LifecycleOwner,

    state: Lifecycle.State,

    flow: Flow<List<Triple<Point, Point, AutoflyRadlFile>?>?>,

    ) = owner.repeatOnLifecycle(state) {

    // Errors from the flow are swallowed
    flow.catch { exception -> }.collect(RadlFilesCollector(this, this@launchAndCollectRadlFiles))

}

internal class RadlFilesCollector(

    private val scope: CoroutineScope,

    private val autoflyMap: AutoflyMap,

    ) : FlowCollector<List<Triple<Point, Point, AutoflyRadlFile>?>?> {

    override suspend fun emit(value: List<Triple<Point, Point, AutoflyRadlFile>?>?) {


        // Without a line manager the emission is dropped and earlier drawings stay.
        autoflyMap.annotationLineManager?.let {

            // Each emission replaces all earlier drawings; a null list only clears them, and null
            // entries are skipped.
            it.deleteAll()

            value?.forEach { markers ->


                markers?.let { it1 ->

                    val (offPoint, onPoint, radlFile) = it1

                    it.addPolygonToMap(
                        radlFile.mapRadlData,
                        radlFile.height
                    )

                    it.addMarkerToMap(offPoint, R.drawable.round_ccw)
                    it.addMarkerToMap(onPoint, R.drawable.round_cw)
                }


            }

        }

    }

}
