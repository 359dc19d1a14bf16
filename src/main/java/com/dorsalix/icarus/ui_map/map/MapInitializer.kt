/*
 * Sets up a Mapbox map view at start, and afterwards adjusts its on-screen plugins for a given
 * screen state. initialize takes a function returning the view and limits gestures. It then turns
 * the scale bar off and the logo and attribution on, and places the camera at a fixed, far-out
 * start position. updateUIState can be called afterwards with each new state to toggle the scale
 * bar and to show and place the compass.
 */
package com.dorsalix.icarus.ui_map.map

import com.mapbox.geojson.Point
import com.mapbox.maps.CameraOptions
import com.mapbox.maps.MapView
import com.mapbox.maps.plugin.DistanceUnits
import com.mapbox.maps.plugin.Plugin
import com.mapbox.maps.plugin.attribution.AttributionPlugin
import com.mapbox.maps.plugin.compass.CompassPlugin
import com.mapbox.maps.plugin.gestures.GesturesUtils
import com.mapbox.maps.plugin.logo.LogoPlugin
import com.mapbox.maps.plugin.scalebar.ScaleBarPlugin
import com.dorsalix.icarus.core_common.R
import com.dorsalix.icarus.core_sdk_architecture.UIState

class MapInitializer {

    companion object {
        private const val DEFAULT_MAP_LATITUDE = -25.851459
        private const val DEFAULT_MAP_LONGITUDE = 133.640359
        /**
         * Built once in the companion and shared by every instance. Point.fromLngLat takes
         * longitude first, so swapping the two constants would move the start point.
         */
        private val START_CAMERA_POSITION = CameraOptions.Builder().also {
            it.center(Point.fromLngLat(DEFAULT_MAP_LONGITUDE, DEFAULT_MAP_LATITUDE))
            it.zoom(1.0)
            it.bearing(0.0)
            it.pitch(0.0)
        }.build()
    }

    /**
     * The view is fetched through the function five times during initialize (twice here and three
     * times in configureMapPlugins), so the function must return the same view on every call.
     */
    fun initialize(mapView: () -> MapView) {
        val mapboxMap = mapView().getMapboxMap()

        // Pitch is off, and rotation stays on but cannot combine with pinch zoom. A rotation also
        // stops as soon as the fingers lift instead of coasting.
        GesturesUtils.getGestures(mapView()).apply {
            this.pitchEnabled = false
            this.rotateEnabled = true
            this.simultaneousRotateAndPinchToZoomEnabled = false
            this.rotateDecelerationEnabled = false
        }

        configureMapPlugins(mapView)
        mapboxMap.setCamera(START_CAMERA_POSITION)
    }

    private fun configureMapPlugins(
        mapView: () -> MapView,
        showScale: Boolean = false
    ) {
        // getPlugin returns null when the plugin is not installed on the view, and the safe call
        // then skips the settings.
        val scaleBarPlugin = mapView().getPlugin<ScaleBarPlugin>(Plugin.MAPBOX_SCALEBAR_PLUGIN_ID)
        scaleBarPlugin?.apply {
            // No caller passes showScale, so initialize always leaves the scale bar off, and only
            // updateUIState turns it on, in fullscreen.
            this.enabled = showScale
            this.distanceUnits = DistanceUnits.METRIC
        }

        val logoPlugin = mapView().getPlugin<LogoPlugin>(Plugin.MAPBOX_LOGO_PLUGIN_ID)
        logoPlugin?.apply {
            this.enabled = true
        }

        val attributionPlugin =
            mapView().getPlugin<AttributionPlugin>(Plugin.MAPBOX_ATTRIBUTION_PLUGIN_ID)
        attributionPlugin?.apply {
            this.enabled = true
        }
    }

    /**
     * Updates the map plugins (scale bar and compass) according to the current [uiState].
     *
     * The scale bar is shown only in [UIState.MAP_FULLSCREEN]; the compass is shown in every
     * state except [UIState.NORMAL], with margins depending on the state.
     *
     * Returns the compass plugin, or null when it is not available.
     */
    fun updateUIState(mapView: MapView, uiState: UIState): Result<CompassPlugin?> = runCatching {
        // runCatching turns any exception thrown here, such as a missing dimension resource, into
        // a failed Result instead of letting it escape.
        mapView.getPlugin<ScaleBarPlugin>(Plugin.MAPBOX_SCALEBAR_PLUGIN_ID)?.apply {
            enabled = uiState == UIState.MAP_FULLSCREEN
        }

        mapView.getPlugin<CompassPlugin>(Plugin.MAPBOX_COMPASS_PLUGIN_ID)?.apply {
            updateSettings {
                enabled = uiState != UIState.NORMAL
                visibility = uiState != UIState.NORMAL
                marginTop = mapView.context.resources.getDimensionPixelSize(
                    when (uiState) {
                        UIState.NORMAL -> R.dimen.half_padding
                        UIState.MAP_FULLSCREEN -> R.dimen.map_compass_margin_top_fullscreen
                        UIState.MISSIONS -> R.dimen.half_padding
                    }
                )
                marginRight = mapView.context.resources.getDimensionPixelSize(
                    when (uiState) {
                        UIState.NORMAL -> R.dimen.half_padding
                        // Only fullscreen gets double padding on the right, and both other states
                        // use half padding.
                        UIState.MAP_FULLSCREEN -> R.dimen.double_padding
                        UIState.MISSIONS -> R.dimen.half_padding
                    }
                )
            }
        }
    }
}
