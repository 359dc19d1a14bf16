// Stand-in for Mapbox Maps for Android's style sources (com.mapbox.maps.extension.style.sources),
// not served here: the add/get functions put a source in or read it from a style's plain state.
package com.mapbox.maps.extension.style.sources

import com.mapbox.maps.MapboxStyleManager

abstract class Source(val sourceId: String) {
    abstract val sourceType: String
}

object SourceUtils {
    @JvmStatic
    fun getSource(style: MapboxStyleManager, sourceId: String): Source? = style.getSource(sourceId)

    @JvmStatic
    fun addSource(style: MapboxStyleManager, source: Source) = style.addSource(source)
}

fun MapboxStyleManager.getSource(sourceId: String): Source? = sources[sourceId]

inline fun <reified T : Source> MapboxStyleManager.getSourceAs(sourceId: String): T? = getSource(sourceId) as? T

fun MapboxStyleManager.addSource(source: Source) = addSourceInternal(source)
