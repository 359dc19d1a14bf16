// Stand-in for Mapbox Maps for Android's style layers (com.mapbox.maps.extension.style.layers), not
// served here. A layer holds its properties as plain state (style-spec names to values or
// expressions); the add/get functions place it in or read it from a style's ordered layer list.
package com.mapbox.maps.extension.style.layers

import com.mapbox.maps.MapboxStyleManager
import com.mapbox.maps.extension.style.expressions.generated.Expression
import com.mapbox.maps.extension.style.layers.properties.generated.Visibility

abstract class Layer(val layerId: String, val sourceId: String?) {
    abstract val layerType: String

    /** The layer's paint, layout and filter properties, by their style-spec names. */
    val properties = LinkedHashMap<String, Any?>()

    fun filter(filter: Expression) = apply { properties["filter"] = filter }

    fun visibility(visibility: Visibility) = apply { properties["visibility"] = visibility }
}

object LayerUtils {
    @JvmStatic
    fun getLayer(style: MapboxStyleManager, layerId: String): Layer? = style.getLayer(layerId)

    @JvmStatic
    fun addLayerBelow(style: MapboxStyleManager, layer: Layer, below: String?) = style.addLayerBelow(layer, below)
}

fun MapboxStyleManager.getLayer(layerId: String): Layer? = layers.firstOrNull { it.layerId == layerId }

fun MapboxStyleManager.addLayer(layer: Layer) = addLayerAtIndex(layer, Int.MAX_VALUE)

fun MapboxStyleManager.addLayerAbove(layer: Layer, above: String?) =
    addLayerAtIndex(layer, above?.let { indexOfLayer(it) + 1 } ?: Int.MAX_VALUE)

fun MapboxStyleManager.addLayerBelow(layer: Layer, below: String?) =
    addLayerAtIndex(layer, below?.let { indexOfLayer(it) } ?: Int.MAX_VALUE)

fun MapboxStyleManager.addLayerAt(layer: Layer, index: Int?) = addLayerAtIndex(layer, index ?: Int.MAX_VALUE)
