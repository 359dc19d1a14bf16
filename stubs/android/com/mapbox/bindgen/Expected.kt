// Stand-in for Mapbox's bindgen Expected (com.mapbox.bindgen), not served here: a result that holds
// either a value or an error.
package com.mapbox.bindgen

class Expected<E, V> private constructor(val error: E?, val value: V?, val isValue: Boolean) {
    companion object {
        @JvmStatic
        fun <E, V> success(value: V): Expected<E, V> = Expected(null, value, true)

        @JvmStatic
        fun <E, V> failure(error: E): Expected<E, V> = Expected(error, null, false)
    }
}
