/*
 * Parses a GeoJSON string into a feature collection and removes from each feature every property
 * whose key is not in a fixed keep-list.
 */
package com.dorsalix.icarus.feature_atlas

import com.mapbox.geojson.FeatureCollection

internal fun String.parseAssetGeoJson(): FeatureCollection {
    val featureCollection = FeatureCollection.fromJson(this).apply {
        val surveyPropsToNotRemove = listOf(
            "fill",
            "type",
            "severity",
            "comment",
            "name",
            "id",
            "stroke",
            "fill-opacity",
            "stroke-width",
            "stroke-opacity"
        )
        // Null features or properties are skipped. The keys are first filtered into a new list, so
        // removing them does not change the set being iterated; for example, "name" stays and
        // "altitude" goes.
        this.features()?.forEach { feature ->
            feature.properties()?.keySet()?.filter { !surveyPropsToNotRemove.contains(it) }
                ?.forEach {
                    feature.removeProperty(it)
                }
        }
    }

    return featureCollection
}
