// Stand-in for Mapbox Maps for Android's style (com.mapbox.maps.Style and MapboxStyleManager), not
// served here. The renderer is not rebuilt: a style holds its sources, layers (in draw order, bottom
// first) and images as plain state, which the project's annotation managers fill and read back.
package com.mapbox.maps

import android.graphics.Bitmap
import androidx.annotation.DrawableRes
import com.mapbox.maps.extension.style.layers.Layer
import com.mapbox.maps.extension.style.sources.Source

data class StyleObjectInfo(val id: String, val type: String)

open class MapboxStyleManager {
    internal val layers = mutableListOf<Layer>()
    internal val sources = LinkedHashMap<String, Source>()
    internal val images = LinkedHashMap<String, Bitmap>()

    val styleLayers: List<StyleObjectInfo>
        get() = layers.map { StyleObjectInfo(it.layerId, it.layerType) }

    val styleSources: List<StyleObjectInfo>
        get() = sources.values.map { StyleObjectInfo(it.sourceId, it.sourceType) }

    fun styleLayerExists(layerId: String): Boolean = layers.any { it.layerId == layerId }

    fun styleSourceExists(sourceId: String): Boolean = sources.containsKey(sourceId)

    fun removeStyleLayer(layerId: String) {
        check(layers.removeAll { it.layerId == layerId }) { "Layer $layerId is not in the style" }
    }

    /** Like the real style, a source that a layer still uses is not removed. */
    fun removeStyleSource(sourceId: String) {
        check(sources.containsKey(sourceId)) { "Source $sourceId is not in the style" }
        check(layers.none { it.sourceId == sourceId }) { "Source $sourceId is in use" }
        sources.remove(sourceId)
    }

    fun addImage(imageId: String, bitmap: Bitmap) {
        images[imageId] = bitmap
    }

    fun hasStyleImage(imageId: String): Boolean = images.containsKey(imageId)

    fun removeStyleImage(imageId: String) {
        check(images.remove(imageId) != null) { "Image $imageId is not in the style" }
    }

    internal fun addLayerAtIndex(layer: Layer, index: Int) {
        check(!styleLayerExists(layer.layerId)) { "Layer ${layer.layerId} already exists" }
        layers.add(index.coerceIn(0, layers.size), layer)
    }

    internal fun indexOfLayer(layerId: String): Int {
        val index = layers.indexOfFirst { it.layerId == layerId }
        check(index >= 0) { "Layer $layerId is not in the style" }
        return index
    }

    internal fun addSourceInternal(source: Source) {
        check(!styleSourceExists(source.sourceId)) { "Source ${source.sourceId} already exists" }
        sources[source.sourceId] = source
    }
}

class Style internal constructor(val styleURI: String) : MapboxStyleManager() {
    internal var valid = true

    fun isValid(): Boolean = valid

    fun interface OnStyleLoaded {
        fun onStyleLoaded(style: Style)
    }
}

class ImageHolder private constructor(@DrawableRes val drawableId: Int) {
    companion object {
        @JvmStatic
        fun from(@DrawableRes drawableId: Int) = ImageHolder(drawableId)
    }
}
