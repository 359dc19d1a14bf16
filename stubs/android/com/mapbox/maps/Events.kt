// Stand-in for Mapbox Maps for Android's map event callbacks (com.mapbox.maps), not served here.
// The stand-in MapboxMap runs these when its style loads, its camera moves or it goes idle.
package com.mapbox.maps

data class StyleLoaded(val begin: Long, val end: Long?)
data class MapLoadingError(val type: String, val message: String, val sourceId: String?, val tileId: String?)
data class MapIdle(val timestamp: Long)
data class CameraChanged(val cameraState: CameraState, val timestamp: Long)

fun interface StyleLoadedCallback {
    fun run(styleLoaded: StyleLoaded)
}

fun interface MapLoadingErrorCallback {
    fun run(mapLoadingError: MapLoadingError)
}

fun interface MapIdleCallback {
    fun run(mapIdle: MapIdle)
}

fun interface CameraChangedCallback {
    fun run(cameraChanged: CameraChanged)
}
