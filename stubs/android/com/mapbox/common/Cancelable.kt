// Stand-in for Mapbox Common's Cancelable (com.mapbox.common), not served here: the handle a map
// subscription returns; cancel() removes the subscription.
package com.mapbox.common

fun interface Cancelable {
    fun cancel()
}
