// Stand-in for Mapbox Maps for Android's rendered-feature query types (com.mapbox.maps), not served
// here. MapboxMap.queryRenderedFeatures answers from the features its GeoJSON sources hold.
package com.mapbox.maps

import com.mapbox.bindgen.Expected
import com.mapbox.geojson.Feature
import com.mapbox.maps.extension.style.expressions.generated.Expression

class RenderedQueryGeometry(val screenBox: ScreenBox)

class RenderedQueryOptions(val layerIds: List<String>?, val filter: Expression?)

class QueriedFeature(val feature: Feature, val source: String, val sourceLayer: String?, val state: Any?)

class QueriedRenderedFeature(val queriedFeature: QueriedFeature, val layers: List<String>)

class FeatureExtensionValue(val value: Any?, val featureCollection: List<Feature>?)

fun interface QueryRenderedFeaturesCallback {
    fun run(features: Expected<String, List<QueriedRenderedFeature>>)
}

fun interface QueryFeatureExtensionCallback {
    fun run(result: Expected<String, FeatureExtensionValue>)
}
