// Stand-in for Mapbox Maps for Android's camera animation plugin (com.mapbox.maps.plugin.animation),
// not served here. The renderer is not rebuilt, so easeTo moves the camera at once.
package com.mapbox.maps.plugin.animation

import android.animation.Animator
import com.mapbox.common.Cancelable
import com.mapbox.maps.CameraOptions
import com.mapbox.maps.MapboxMap

class MapAnimationOptions private constructor(val duration: Long?) {
    class Builder {
        private var duration: Long? = null
        fun duration(duration: Long) = apply { this.duration = duration }
        fun build() = MapAnimationOptions(duration)
    }
}

fun MapboxMap.easeTo(
    cameraOptions: CameraOptions,
    animationOptions: MapAnimationOptions? = null,
    animatorListener: Animator.AnimatorListener? = null,
): Cancelable {
    setCamera(cameraOptions)
    return Cancelable { }
}
