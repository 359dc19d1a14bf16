// Stand-in for Mapbox Maps for Android's layer property values
// (com.mapbox.maps.extension.style.layers.properties.generated), not served here.
package com.mapbox.maps.extension.style.layers.properties.generated

enum class IconAnchor(val value: String) { CENTER("center"), LEFT("left"), RIGHT("right"), TOP("top"), BOTTOM("bottom") }

enum class TextAnchor(val value: String) { CENTER("center"), LEFT("left"), RIGHT("right"), TOP("top"), BOTTOM("bottom") }

enum class LineCap(val value: String) { BUTT("butt"), ROUND("round"), SQUARE("square") }

enum class LineJoin(val value: String) { BEVEL("bevel"), ROUND("round"), MITER("miter") }

enum class Visibility(val value: String) { VISIBLE("visible"), NONE("none") }
