/*
 * Keeps one GeoJSON feature per logical marker key and mirrors them into a single GeoJSON source,
 * which one symbol layer draws. Each feature's icon and rotation come from its own properties.
 * initialize needs a loaded style: it creates the source, the layer and the bundled icon images,
 * then pushes. Each public update edits the in-memory map and then push() replaces the source's
 * whole feature collection. When styleProvider returns null, updates change only the map, and a
 * later push or initialize sends them; cleanup empties the map and removes the images, layer and
 * source.
 */
package com.dorsalix.icarus.ui_map.map.annotations

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import androidx.annotation.DrawableRes
import com.mapbox.geojson.Feature
import com.mapbox.geojson.FeatureCollection
import com.mapbox.geojson.Point
import com.mapbox.maps.Style
import com.mapbox.maps.extension.style.expressions.dsl.generated.get
import com.mapbox.maps.extension.style.layers.addLayer
import com.mapbox.maps.extension.style.layers.getLayer
import com.mapbox.maps.extension.style.layers.generated.SymbolLayer
import com.mapbox.maps.extension.style.layers.generated.symbolLayer
import com.mapbox.maps.extension.style.layers.properties.generated.IconAnchor
import com.mapbox.maps.extension.style.layers.properties.generated.Visibility
import com.mapbox.maps.extension.style.sources.addSource
import com.mapbox.maps.extension.style.sources.generated.GeoJsonSource
import com.mapbox.maps.extension.style.sources.getSourceAs
import com.dorsalix.icarus.core_common.AutoflyMapHelper
import com.dorsalix.icarus.core_common.R
import com.dorsalix.icarus.core_common.color
import com.dorsalix.icarus.ui_map.models.HomePointModel
import com.dorsalix.icarus.ui_map.models.WaypointAnnotationModel
import com.dorsalix.icarus.ui_map.utils.toPoint

/**
 * Rendu 1 feature par point (SymbolLayer).
 */
class SingleMarkersAnnotationManager(
    private val context: Context,
    private val styleProvider: () -> Style?,
) {

    /**
     * These ids are fixed, so two instances on the same style would share one source and one
     * layer.
     */
    private val sourceId = "MARKERS_SOURCE_ID"
    private val layerId  = "MARKERS_LAYER_ID"

    // Clés logiques → feature
    private val features = LinkedHashMap<String, Feature>()

    // --- IDs d'images / clés logiques ---
    companion object {
        // Each id is the value of a feature's icon-image property and must be registered in the
        // style to show. ensureImages adds every id except IMG_MISSION_START, which
        // updateSuggestedMissionStartCoordinate adds.
        private const val IMG_HOME = "img_home_pin_48"
        private const val IMG_GEOFENCE = "img_geofence_point"
        private const val IMG_USER = "img_person_48"
        private const val IMG_LASER = "img_laser_map_point"
        private const val IMG_GIMBAL = "img_map_gimbal_yaw"
        private const val IMG_MISSION_START = "img_mission_start"

        private const val IMG_WIND = "img_wind_turbine"

        private const val IMG_CUSTOM = "img_custom_layer_marker"

        // One feature per key, so a second update with the same key moves or restyles that marker
        // instead of adding another.
        private const val KEY_HOME = "home"
        private const val KEY_USER = "user"
        private const val KEY_WIND = "wind"
        private const val KEY_LASER = "laser"
        private const val KEY_GIMBAL = "gimbal"
        private const val KEY_MISSION_START = "mission_start"

        // Custom markers are keyed by prefix plus list index, e.g. custom_0, custom_1.
        private const val KEY_CUSTOM_PREFIX = "custom_"
    }

    /**
     * The ensure* helpers check for existing items, so calling this again adds no duplicates. push
     * then sends any features collected before a style was available.
     */
    fun initialize() {
        val s = styleProvider() ?: return
        ensureSource(s)
        ensureLayer(s)
        ensureImages(s)
        push()
    }

    /**
     * Each removal is wrapped on its own, so one missing item doesn't stop the rest. The layer
     * goes before the source it reads from.
     */
    fun cleanup() {
        features.clear()
        styleProvider()?.let { s ->
            runCatching { s.removeStyleImage(IMG_HOME) }
            runCatching { s.removeStyleImage(IMG_GEOFENCE) }
            runCatching { s.removeStyleImage(IMG_USER) }
            runCatching { s.removeStyleImage(IMG_LASER) }
            runCatching { s.removeStyleImage(IMG_GIMBAL) }
            runCatching { s.removeStyleImage(IMG_WIND) }

            runCatching { s.removeStyleImage(IMG_CUSTOM) }
            runCatching { s.removeStyleImage(IMG_MISSION_START) }
            runCatching { s.removeStyleLayer(layerId) }
            runCatching { s.removeStyleSource(sourceId) }
        }
    }

    // ---------------- Public API ----------------

    /** Home: icône différente selon isHomeMode; supprime si null */
    fun updateHomePoint(pointModel: HomePointModel?) {
        // A model without a location is handled like a null model and removes the home marker.
        if (pointModel == null || pointModel.location == null) {
            remove(KEY_HOME)
        } else {
            // isHomeMode true shows the home pin; false shows the lock icon under the same key.
            val img = if (pointModel.isHomeMode) IMG_HOME else IMG_GEOFENCE
            upsert(KEY_HOME, pointModel.location!!, imageId = img)
        }
        push()
    }

    fun updateUserPoint(point: Point?) {
        if (point == null) remove(KEY_USER) else upsert(KEY_USER, point, imageId = IMG_USER)
        push()
    }

    fun updateWindTurbinePoint(point: Point?) {
        if (point == null) remove(KEY_WIND) else upsert(KEY_WIND, point, imageId = IMG_WIND)
        push()
    }

    fun updateLaserPoint(point: Point?) {
        if (point == null) remove(KEY_LASER) else upsert(KEY_LASER, point, imageId = IMG_LASER)
        push()
    }

    /** Gimbal peut être avec rotation (yaw). */
    fun updateGimbalHeading(point: Point?, rotation: Double?) {
        // A null point removes the marker and ignores rotation; a null rotation with a point means
        // 0.0.
        if (point == null) {
            remove(KEY_GIMBAL); push(); return
        }
        upsert(KEY_GIMBAL, point, imageId = IMG_GIMBAL, rotate = rotation ?: 0.0)
        push()
    }

    /** Custom layer : tout remplacer proprement. */
    fun updateCustomLayer(points: List<Point>) {
        // supprime anciens customs
        features.keys.filter { it.startsWith(KEY_CUSTOM_PREFIX) }.forEach { features.remove(it) }
        // ajoute nouveaux
        points.forEachIndexed { i, p ->
            upsert(KEY_CUSTOM_PREFIX + i, p, imageId = IMG_CUSTOM) // même visuel partout
        }
        push()
    }

    fun updateSuggestedMissionStartCoordinate(pointModel: WaypointAnnotationModel?) {
        if (pointModel == null) {
            remove(KEY_MISSION_START)
            push()
            return
        }

        // The bitmap is rebuilt on every call from the index text and heading and stored under one
        // shared image id, so only one mission-start marker can exist.
        val index = pointModel.indexText
        val waypointHeading = pointModel.heading
        val color = context.color(R.color.yellow)

        // Fond jaune + texte noir
        val wpDrawable = AutoflyMapHelper.getWaypointDrawable(
            context = context,
            text = index,
            heading = waypointHeading,
            textColor = Color.BLACK,
            circleOuterColor = color,
        )

        // If this is null or no style is available, the image stays as it was, but the feature is
        // still upserted.
        val markerBitmap = AutoflyMapHelper.bitmapFromDrawableRes(wpDrawable)

        // on associe à l’image "img_mission_start"
        styleProvider()?.let { style ->
            markerBitmap?.let { bitmap -> addOrReplaceImage(style, IMG_MISSION_START, bitmap) }
        }

        upsert(KEY_MISSION_START, pointModel.coordinate.toPoint(), imageId = IMG_MISSION_START)
        push()
    }

    // ---------------- Internals ----------------

    private fun upsert(key: String, point: Point, imageId: String, rotate: Double = 0.0) {
        // The feature id is the logical key; the two properties are read by the layer's get
        // expressions.
        val f = Feature.fromGeometry(point, null, key).apply {
            addStringProperty("icon-image", imageId)
            addNumberProperty("icon-rotate", rotate)
        }
        features[key] = f
    }

    private fun remove(key: String) {
        features.remove(key)
    }

    private fun push() {
        styleProvider()?.let { s ->
            val source = s.getSourceAs<GeoJsonSource>(sourceId) ?: return
            // The full collection is resent each time, so one update costs as much as sending
            // every marker.
            source.featureCollection(FeatureCollection.fromFeatures(features.values.toList()))
        }
    }

    private fun ensureSource(s: Style) {
        if (!s.styleSourceExists(sourceId)) {
            val geoSource = GeoJsonSource.Builder(sourceId).featureCollection(FeatureCollection.fromFeatures(emptyList()))
                .build()
            s.addSource(geoSource)
        }
    }

    private fun ensureLayer(s: Style) {
        if (!s.styleLayerExists(layerId)) {
            s.addLayer(
                symbolLayer(layerId, sourceId) {
                    // Icon and rotation are data-driven per feature instead of fixed on the layer.
                    iconImage(get("icon-image"))
                    iconRotate(get("icon-rotate"))
                    iconAnchor(IconAnchor.CENTER)
                    // Together with the next line, markers are drawn even when they collide with
                    // other symbols.
                    iconAllowOverlap(true)
                    iconIgnorePlacement(true)
                    visibility(Visibility.VISIBLE)
                })
        }
    }
    /**
     * A drawable that fails to convert yields null and is skipped, so that marker type has no
     * image.
     */
    private fun ensureImages(s: Style) {
        addIfMissing(s, IMG_HOME, markerBitmap(R.drawable.ic_home_map))
        addIfMissing(s, IMG_GEOFENCE, markerBitmap(R.drawable.ic_lock_outline_map))
        addIfMissing(s, IMG_USER, markerBitmap(R.drawable.ic_person_48))

        addIfMissing(s, IMG_LASER, markerBitmap(R.drawable.ic_laser_map_point))
        addIfMissing(s, IMG_GIMBAL, markerBitmap(R.drawable.ic_map_gimbal_yaw))

        addIfMissing(s, IMG_WIND, markerBitmap(R.drawable.ic_wind_turbine))

        addIfMissing(s, IMG_CUSTOM, markerBitmap(R.drawable.ic_custom_layer_marker))
    }


    // Convertit resId -> bitmap (null si échec)
    private fun markerBitmap(@DrawableRes resId: Int): Bitmap? {
        return AutoflyMapHelper.bitmapFromDrawableRes(resId, context = context)
    }

    /**
     * An existing image is never replaced here, so a repeated initialize keeps the first bitmaps.
     */
    private fun addIfMissing(s: Style, id: String, bmpNullable: Bitmap?) {
        if (bmpNullable != null && !s.hasStyleImage(id)) {
            s.addImage(id, bmpNullable)
        }
    }

    /** Opacité globale sur l’ensemble des symboles du layer. */
    fun updateOpacity(opacity: Float) {
        // Applies to every marker in the layer; before the layer exists it does nothing. The value
        // isn't stored, so a recreated layer starts at its default opacity.
        val s = styleProvider() ?: return
        val layer = s.getLayer(layerId) as? SymbolLayer ?: return
        layer.iconOpacity(opacity)
    }

    private fun addOrReplaceImage(s: Style, imageId: String, bitmap: Bitmap) {
        // An existing image is removed first, then the new bitmap is added under the same id.
        if (s.hasStyleImage(imageId)) {
            runCatching { s.removeStyleImage(imageId) }
        }
        s.addImage(imageId, bitmap)
    }
}
