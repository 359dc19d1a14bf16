/*
 * Draws the drone's flown path as one multi-line geometry on a Mapbox style, with its line layer
 * placed directly below the waypoint route layer. initialize records a start time and tries to add
 * the source and layer. If the style or the waypoint layer is not ready yet, a coroutine retries
 * every 500 ms until both exist. updatePath replaces any pending update, waits after a fresh
 * initialization, repeats the setup, then writes the segments into the source and scales the layer
 * opacity. cleanup cancels both jobs and removes the layer and source, ignoring any errors.
 */
package com.dorsalix.icarus.ui_map.map.annotations

import android.content.Context
import com.mapbox.geojson.MultiLineString
import com.mapbox.maps.Style
import com.mapbox.maps.extension.style.layers.addLayerBelow
import com.mapbox.maps.extension.style.layers.generated.LineLayer
import com.mapbox.maps.extension.style.layers.generated.lineLayer
import com.mapbox.maps.extension.style.layers.getLayer
import com.mapbox.maps.extension.style.layers.properties.generated.LineCap
import com.mapbox.maps.extension.style.layers.properties.generated.LineJoin
import com.mapbox.maps.extension.style.sources.addSource
import com.mapbox.maps.extension.style.sources.generated.GeoJsonSource
import com.mapbox.maps.extension.style.sources.generated.geoJsonSource
import com.mapbox.maps.extension.style.sources.getSource
import com.dorsalix.icarus.core_common.R
import com.dorsalix.icarus.core_common.cancelCoroutine
import com.dorsalix.icarus.core_common.color
import com.dorsalix.icarus.ui_map.models.DronePathAnnotationModel
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import timber.log.Timber

class DroneLinePathAnnotationManager(
    private val context: Context,
    private val coroutineScope: CoroutineScope,
    private val mapStyleProvider: () -> Style?,
) {
    private var sourceAddingJob: Job? = null
    private var updateDataJob: Job? = null
    /**
     * Start time of the last initialize call; updatePath compares against it to hold back updates
     * that arrive within the first second.
     */
    private var initTime: Long = System.currentTimeMillis()

    private fun isSourceAdded(): Boolean =
        mapStyleProvider()?.styleSourceExists("DRONE_PATH_POLYLINE_SOURCE_ID") == true

    private fun isLayerAdded(): Boolean =
        mapStyleProvider()?.styleLayerExists("DRONE_PATH_POLYLINE_LAYER_ID") == true

    fun initialize() {
        initTime = System.currentTimeMillis()
        initSourceAndStyle()
    }

    fun cleanup() {
        updateDataJob.cancelCoroutine()
        updateDataJob = null
        sourceAddingJob.cancelCoroutine()
        sourceAddingJob = null
        runCatching { mapStyleProvider()?.removeStyleLayer("DRONE_PATH_POLYLINE_LAYER_ID") }
        runCatching { mapStyleProvider()?.removeStyleSource("DRONE_PATH_POLYLINE_SOURCE_ID") }
    }

    /**
     * Yields true only when both the source and the layer exist afterwards. The retry loop passes
     * false so that a failed attempt does not call scheduleLayerAddingJob, which would cancel the
     * loop's own job and start a new one.
     */
    private fun initSourceAndStyle(addOnTryFail: Boolean = true): Result<Boolean> {
        return runCatching {
            if (!isSourceAdded()) {
                mapStyleProvider()?.addSource(
                    geoJsonSource("DRONE_PATH_POLYLINE_SOURCE_ID")
                )
            }
            val layerAbove = mapStyleProvider()?.getLayer("WAYPOINT_ROUTE_LAYER_ID")
            // The layer is added only once the waypoint route layer exists, because addLayerBelow
            // anchors to it. Until then the result is false and a retry is scheduled.
            if (!isLayerAdded() && layerAbove != null) {
                mapStyleProvider()?.addLayerBelow(
                    lineLayer("DRONE_PATH_POLYLINE_LAYER_ID", "DRONE_PATH_POLYLINE_SOURCE_ID") {
                        lineColor(context.color(R.color.neon_blue))
                        lineCap(LineCap.ROUND)
                        lineJoin(LineJoin.ROUND)
                        lineOpacity(0.7)
                        lineWidth(3.0)
                    },
                    "WAYPOINT_ROUTE_LAYER_ID"
                )
            }
            isSourceAdded() && isLayerAdded()
        }.onSuccess { isOk ->
            if (!isOk && addOnTryFail) {
                scheduleLayerAddingJob()
            }
        }.onFailure {
            if (addOnTryFail) {
                scheduleLayerAddingJob()
            }
        }
    }

    private fun scheduleLayerAddingJob() {
        sourceAddingJob.cancelCoroutine()
        sourceAddingJob = null
        // The empty handler swallows any exception thrown inside the loop, so a failure ends the
        // job without reporting it.
        sourceAddingJob = coroutineScope.launch(CoroutineExceptionHandler { _, _ -> }) {
            delay(500)
            // There is no attempt limit: the loop stops only when both exist or when the job is
            // cancelled.
            while (true) {
                if (isSourceAdded() && isLayerAdded()) {
                    Timber.tag("DroneLineManager").d("Adding layers completed")
                    break
                }
                initSourceAndStyle(addOnTryFail = false)
                delay(500)
            }
        }
    }

    fun updatePath(model: DronePathAnnotationModel?) {
        // Segments with fewer than two points cannot form a line and are dropped. For segment
        // sizes [1, 3], only the 3-point segment is kept. If none remain, the method returns and
        // the previously drawn geometry stays on the map.
        val filteredSegments = model?.segments?.filter { it.size >= 2 }
        if (model == null || filteredSegments.isNullOrEmpty()) {
            return
        }

        // Cancelling the earlier job means only the latest model is applied when calls come in
        // quick succession.
        updateDataJob.cancelCoroutine()
        updateDataJob = null
        updateDataJob = coroutineScope.launch(CoroutineExceptionHandler { _, _ -> }) {

            // Wait a bit when called right after initialization.
            if (System.currentTimeMillis() - initTime < 1000) {
                // The wait happens only when less than one second has passed since initialize.
                delay(1000)
            }

            // The setup is repeated here with retry enabled, in case the source or layer is still
            // missing or was removed.
            initSourceAndStyle()

            // Ensure the source is updated with line data
            (mapStyleProvider()?.getSource("DRONE_PATH_POLYLINE_SOURCE_ID") as? GeoJsonSource)?.let { source ->
                source.geometry(MultiLineString.fromLngLats(filteredSegments))
            }

            // Ensure the layer has the correct opacity
            val opacity = 0.7 * model.opacity
            (mapStyleProvider()?.getLayer("DRONE_PATH_POLYLINE_LAYER_ID") as? LineLayer)?.apply {
                // The base opacity of 0.7 is scaled by the model and clamped. For example, 0.5
                // gives 0.35, and 2.0 gives 1.4, which is clamped to 1.0.
                lineOpacity(opacity.coerceIn(0.0, 1.0))
            }
        }
    }

}
