/*
 * Geofencing geometry: circle outlines, a point-in-polygon test, and GeoJSON parsing into polygons
 * grouped by zone or into zone models with an inclusion or exclusion rule. Both parsing entry
 * points dispatch on the top-level type, read coordinates through the shared ring parser and take
 * the zone from feature properties. Parse failures are caught and become null or empty results.
 * The inclusion and exclusion checks look only at termination-zone models.
 */
package com.dorsalix.icarus.core_common.extensions

import com.dorsalix.icarus.core_common.EARTH_RADIUS_M
import com.dorsalix.icarus.core_models.local.AutoflyLocationCoordinate2D
import com.dorsalix.icarus.core_models.local.geo.GeoPolygon
import com.dorsalix.icarus.core_models.local.geo.GeofenceInclusionRule
import com.dorsalix.icarus.core_models.local.geo.GeofenceZone
import com.dorsalix.icarus.core_models.local.geo.GeofenceZoneModel
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject

object GeoExtensions {
    /**
     * Returns points + 1 coordinates, the last at bearing 2π repeating the first so the ring is
     * closed; 256 points give 257 coordinates.
     */
    fun buildCircleCoordinates(
        centerLat: Double,
        centerLng: Double,
        radiusMeters: Double,
        points: Int = 256
    ): List<AutoflyLocationCoordinate2D> {

        val r = EARTH_RADIUS_M
        val latRad = Math.toRadians(centerLat)
        val lngRad = Math.toRadians(centerLng)
        // Radius as an angle in radians at the earth's centre, as the spherical formulas below
        // need.
        val angularDistance = radiusMeters / r

        val coords = ArrayList<AutoflyLocationCoordinate2D>(points + 1)

        var i = 0
        while (i <= points) {
            val bearing = i.toDouble() / points * (2.0 * Math.PI)

            // Spherical destination-point formula: latitude reached by travelling the angular
            // distance along this bearing from the centre.
            val lat2 = Math.asin(
                Math.sin(latRad) * Math.cos(angularDistance) +
                        Math.cos(latRad) * Math.sin(angularDistance) * Math.cos(bearing)
            )

            // Longitude change for the same great-circle step, added to the centre longitude in
            // radians.
            val lng2 = lngRad + Math.atan2(
                Math.sin(bearing) * Math.sin(angularDistance) * Math.cos(latRad),
                Math.cos(angularDistance) - Math.sin(latRad) * Math.sin(lat2)
            )

            // normalise longitude to [-180, 180]
            var lon = Math.toDegrees(lng2)
            // e.g. 190 becomes (730 % 360) - 180 = -170.
            lon = (lon + 540) % 360 - 180

            coords += AutoflyLocationCoordinate2D(
                latitude = Math.toDegrees(lat2),
                longitude = lon
            )
            i++
        }

        return coords
    }
}

/** Ray-casting point-in-polygon test. */
fun GeoPolygon.containsPoint(point: AutoflyLocationCoordinate2D): Boolean {
    // Fewer than three vertices cannot enclose an area, so the point is reported outside.
    if (points.size < 3) return false
    var inside = false
    var j = points.lastIndex
    for (i in points.indices) {
        val pi = points[i]; val pj = points[j]
        // Only edges spanning the point's longitude can cross the ray, which runs toward higher
        // latitude; each crossing flips inside, so an odd count means inside.
        if ((pi.longitude > point.longitude) != (pj.longitude > point.longitude)) {
            val xIntersect = (pj.longitude - pi.longitude).takeIf { it != 0.0 }
                ?.let { (pj.latitude - pi.latitude) / it * (point.longitude - pi.longitude) + pi.latitude }
            if (xIntersect != null && point.latitude < xIntersect) inside = !inside
        }
        j = i
    }
    return inside
}

/** Parses GeoJSON and returns a map of zone to polygons for supported geometry types. */
fun JsonObject?.parseGeoJson(): Map<GeofenceZone, List<GeoPolygon>>? {
    if (this == null) return null
    return try {
        when (get("type")?.asString?.lowercase()) {
            "feature" -> parseFeature(this)?.let { (zone, polygons) ->
                // A single feature may still contain multiple polygons (multipolygon)
                mapOf(zone to polygons)
            }
            "featurecollection" ->
                parseFeatureCollection(getAsJsonArray("features"))
            "polygon", "multipolygon" -> {
                val geoms = get("coordinates")
                    .parseGeometryCoordinates(get("type").asString)
                if (geoms.isNotEmpty()) mapOf(GeofenceZone.OPERATIONAL to geoms) else null
            }
            else -> getAsJsonObject("geometry")
                ?.parseGeometryWithProperties(getAsJsonObject("properties"))
                ?.let { (zone, polygons) -> mapOf(zone to polygons) }
        }
    } catch (e: Throwable) { null }
}

/**
 * Each polygon is paired with its feature's zone and regrouped, so two operational features end up
 * in one list in document order; unparsable features are dropped.
 */
private fun parseFeatureCollection(features: JsonArray?): Map<GeofenceZone, List<GeoPolygon>>? =
    features?.mapNotNull { (it as? JsonObject)?.let(::parseFeature) }
        ?.flatMap { (zone, polygons) ->
            polygons.map { zone to it }
        }
        ?.groupBy({ it.first }, { it.second })

private fun parseFeature(feature: JsonObject): Pair<GeofenceZone, List<GeoPolygon>>? =
    feature.getAsJsonObject("geometry")
        ?.parseGeometryWithProperties(feature.getAsJsonObject("properties"))

/**
 * Parses a geometry JsonObject with properties and returns zone + polygons.
 */
private fun JsonObject.parseGeometryWithProperties(props: JsonObject?): Pair<GeofenceZone, List<GeoPolygon>>? {
    val type = get("type")?.asString ?: return null
    val geoms = get("coordinates")?.parseGeometryCoordinates(type) ?: return null
    return geoms
        .takeIf { it.isNotEmpty() }
        ?.let { props.extractGeofenceZoneFromProperties() to it }
}

/** Extracts GeofenceZone from JSON properties (keys: zone/type/name). */
fun JsonObject?.extractGeofenceZoneFromProperties(): GeofenceZone {
    // The first key with a non-null value decides, even if it matches neither word: zone "buffer"
    // with name "contingency" gives OPERATIONAL.
    val keys = listOf("zone", "type", "name")
    val v = keys.firstNotNullOfOrNull { k ->
        this?.get(k)?.takeUnless { it.isJsonNull }?.asString?.lowercase()?.trim()
    }
    return when {
        // Matching is by substring and operational is tested first, so a value containing both
        // words is operational; no value at all also gives operational.
        v?.contains("OPERATIONAL".lowercase()) == true -> GeofenceZone.OPERATIONAL
        v?.contains("CONTINGENCY".lowercase()) == true -> GeofenceZone.CONTINGENCY
        else -> GeofenceZone.OPERATIONAL
    }
}

/** Normalizes properties into a lowercase key->value map. */
fun JsonObject?.propertiesMapped(): Map<String, String>? =
    try {
        // Keys and values are lowercased and trimmed, JSON null becomes an empty string, and
        // colliding keys keep the last value; any failure makes the result null.
        this?.entrySet()?.associate { (k, v) ->
            k.lowercase().trim() to (v.takeUnless { it.isJsonNull }?.asString?.lowercase()?.trim() ?: "")
        }
    } catch (e: Throwable) { null }

/**
 * Parses GeoJSON coordinates based on geometry type, returning a list of GeoPolygons.
 * Supports Polygon and MultiPolygon.
 */
fun JsonElement?.parseGeometryCoordinates(geometryType: String): List<GeoPolygon> {
    if (this == null) return emptyList()
    return try {
        // A Polygon uses only its first ring, so holes are ignored; a MultiPolygon keeps the first
        // ring of each member and skips invalid ones.
        when (geometryType.lowercase()) {
            "polygon" ->
                asJsonArray.firstOrNull()?.asJsonArray?.parseLinearRing()?.let(::listOf) ?: emptyList()
            "multipolygon" ->
                asJsonArray.mapNotNull { it.asJsonArray.firstOrNull()?.asJsonArray?.parseLinearRing() }
            else -> emptyList()
        }
    } catch (e: Throwable) { emptyList() }
}

/**
 * Parses a GeoJSON linear ring (array of [lon, lat]) to GeoPolygon.
 */
fun JsonArray?.parseLinearRing(): GeoPolygon? =
    try {
        // Positions are [lon, lat], so index 1 becomes latitude; positions with fewer than two
        // numbers are skipped and extra values are ignored.
        this?.fold(mutableListOf<AutoflyLocationCoordinate2D>()) { acc, el ->
            el.asJsonArray.takeIf { it.size() >= 2 }?.let { arr ->
                acc.add(AutoflyLocationCoordinate2D(arr[1].asDouble, arr[0].asDouble))
            }
            acc
        }?.let { pts ->
            if (pts.size >= 2 && pts.first() == pts.last()) pts.removeAt(pts.lastIndex)
            // The repeated closing point was removed above, so a closed four-position triangle
            // ends as three points; fewer than three left gives null.
            if (pts.size >= 3) GeoPolygon(pts) else null
        }
    } catch (e: Throwable) { null }

/**
 * Parses GeoJSON and returns zone models including inclusion/exclusion rules from properties.geofence
 */
fun JsonObject?.parseGeoJsonModels(): List<GeofenceZoneModel>? {
    if (this == null) return null
    return try {
        // Unlike parseGeoJson, a feature without usable geometry gives an empty list; null comes
        // only from a null receiver or a thrown exception.
        when (get("type")?.asString?.lowercase()) {
            "feature" -> parseFeatureModels(this)
            "featurecollection" -> parseFeatureCollectionModels(getAsJsonArray("features"))
            "polygon", "multipolygon" -> {
                val geoms = get("coordinates").parseGeometryCoordinates(get("type").asString)
                // Bare geometry has no properties, so each polygon becomes an operational
                // inclusion model.
                geoms.map { GeofenceZoneModel(GeofenceZone.OPERATIONAL, GeofenceInclusionRule.INCLUSION, it) }
            }
            else -> {
                val geom = getAsJsonObject("geometry")
                val props = getAsJsonObject("properties")
                if (geom != null) geom.parseGeometryWithPropertiesToModels(props) else emptyList()
            }
        }
    } catch (e: Throwable) { null }
}

private fun parseFeatureCollectionModels(features: JsonArray?): List<GeofenceZoneModel> =
    features?.mapNotNull { (it as? JsonObject)?.let(::parseFeatureModels) }
        ?.flatten() ?: emptyList()

private fun parseFeatureModels(feature: JsonObject): List<GeofenceZoneModel> {
    val geom = feature.getAsJsonObject("geometry") ?: return emptyList()
    val props = feature.getAsJsonObject("properties")
    return geom.parseGeometryWithPropertiesToModels(props)
}

private fun JsonObject.parseGeometryWithPropertiesToModels(props: JsonObject?): List<GeofenceZoneModel> {
    val type = get("type")?.asString ?: return emptyList()
    val geoms = get("coordinates")?.parseGeometryCoordinates(type) ?: return emptyList()
    if (geoms.isEmpty()) return emptyList()
    val (baseZone, rule) = props.extractZoneAndRuleFromProperties()
    // Use the rule for all geometries from this feature
    return geoms.map { GeofenceZoneModel(baseZone, rule, it) }
}

fun JsonObject?.extractZoneAndRuleFromProperties(): Pair<GeofenceZone, GeofenceInclusionRule> {
    val geofenceType = this?.get("geofence")?.takeUnless { it.isJsonNull }?.asString?.lowercase()?.trim()
    // A geofence value of inclusion or exclusion puts the feature in the termination zone with
    // that rule; anything else uses the zone/type/name lookup with inclusion.
    return if (geofenceType == "inclusion" || geofenceType == "exclusion") {
        when (geofenceType) {
            "inclusion" -> GeofenceZone.TERMINATION to GeofenceInclusionRule.INCLUSION
            else -> GeofenceZone.TERMINATION to GeofenceInclusionRule.EXCLUSION
        }
    } else {
        extractGeofenceZoneFromProperties() to GeofenceInclusionRule.INCLUSION
    }
}

/**
 * Only termination-zone models count, so operational and contingency polygons never make this
 * true; an empty list gives false.
 */
fun List<GeofenceZoneModel>.isInsideInclusion(point: AutoflyLocationCoordinate2D): Boolean =
    filter { it.zone == GeofenceZone.TERMINATION }.any { model ->
        model.rule == GeofenceInclusionRule.INCLUSION && model.polygon.containsPoint(point)
    }

/**
 * Same filter as isInsideInclusion but for exclusion polygons; a point can be inside both at once.
 */
fun List<GeofenceZoneModel>.isInsideExclusion(point: AutoflyLocationCoordinate2D): Boolean =
    filter { it.zone == GeofenceZone.TERMINATION }.any { model ->
        model.rule == GeofenceInclusionRule.EXCLUSION && model.polygon.containsPoint(point)
    }
