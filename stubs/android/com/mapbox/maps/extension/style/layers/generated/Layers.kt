// Stand-in for Mapbox Maps for Android's generated layer types
// (com.mapbox.maps.extension.style.layers.generated), not served here: each setter stores its value
// under the style-spec property name in Layer.properties (opacities as Double, from any number the
// callers hold); the DSL functions build a layer.
package com.mapbox.maps.extension.style.layers.generated

import androidx.annotation.ColorInt
import com.mapbox.maps.extension.style.expressions.generated.Expression
import com.mapbox.maps.extension.style.layers.Layer
import com.mapbox.maps.extension.style.layers.properties.generated.IconAnchor
import com.mapbox.maps.extension.style.layers.properties.generated.LineCap
import com.mapbox.maps.extension.style.layers.properties.generated.LineJoin
import com.mapbox.maps.extension.style.layers.properties.generated.TextAnchor

class SymbolLayer(layerId: String, sourceId: String) : Layer(layerId, sourceId) {
    override val layerType = "symbol"
    fun iconImage(iconImage: String) = apply { properties["icon-image"] = iconImage }
    fun iconImage(iconImage: Expression) = apply { properties["icon-image"] = iconImage }
    fun iconSize(iconSize: Double) = apply { properties["icon-size"] = iconSize }
    fun iconSize(iconSize: Expression) = apply { properties["icon-size"] = iconSize }
    fun iconRotate(iconRotate: Double) = apply { properties["icon-rotate"] = iconRotate }
    fun iconRotate(iconRotate: Expression) = apply { properties["icon-rotate"] = iconRotate }
    fun iconAllowOverlap(iconAllowOverlap: Boolean) = apply { properties["icon-allow-overlap"] = iconAllowOverlap }
    fun iconIgnorePlacement(iconIgnorePlacement: Boolean) = apply { properties["icon-ignore-placement"] = iconIgnorePlacement }
    fun iconAnchor(iconAnchor: IconAnchor) = apply { properties["icon-anchor"] = iconAnchor }
    fun iconOpacity(iconOpacity: Number) = apply { properties["icon-opacity"] = iconOpacity.toDouble() }
    fun iconOpacity(iconOpacity: Expression) = apply { properties["icon-opacity"] = iconOpacity }
    fun textField(textField: String) = apply { properties["text-field"] = textField }
    fun textField(textField: Expression) = apply { properties["text-field"] = textField }
    fun textSize(textSize: Double) = apply { properties["text-size"] = textSize }
    fun textSize(textSize: Expression) = apply { properties["text-size"] = textSize }
    fun textAnchor(textAnchor: TextAnchor) = apply { properties["text-anchor"] = textAnchor }
    fun textOffset(textOffset: List<Double>) = apply { properties["text-offset"] = textOffset }
    fun textFont(textFont: List<String>) = apply { properties["text-font"] = textFont }
    /**
     * The color Int is stored as it stands in this stub, where the real layer turns a color Int
     * into an rgba color expression.
     */
    fun textColor(@ColorInt textColor: Int) = apply { properties["text-color"] = textColor }
    fun textColor(textColor: String) = apply { properties["text-color"] = textColor }
    fun textColor(textColor: Expression) = apply { properties["text-color"] = textColor }
    fun textAllowOverlap(textAllowOverlap: Boolean) = apply { properties["text-allow-overlap"] = textAllowOverlap }
    fun textIgnorePlacement(textIgnorePlacement: Boolean) = apply { properties["text-ignore-placement"] = textIgnorePlacement }
    fun textOpacity(textOpacity: Number) = apply { properties["text-opacity"] = textOpacity.toDouble() }
    fun textOpacity(textOpacity: Expression) = apply { properties["text-opacity"] = textOpacity }
    fun textPadding(textPadding: Double) = apply { properties["text-padding"] = textPadding }
    fun textPadding(textPadding: Expression) = apply { properties["text-padding"] = textPadding }
}

fun symbolLayer(layerId: String, sourceId: String, block: SymbolLayer.() -> Unit): SymbolLayer = SymbolLayer(layerId, sourceId).apply(block)

class CircleLayer(layerId: String, sourceId: String) : Layer(layerId, sourceId) {
    override val layerType = "circle"
    // Stored as the raw color Int here, unlike the real layer, which converts it to an rgba color
    // expression.
    fun circleColor(@ColorInt circleColor: Int) = apply { properties["circle-color"] = circleColor }
    fun circleColor(circleColor: String) = apply { properties["circle-color"] = circleColor }
    fun circleColor(circleColor: Expression) = apply { properties["circle-color"] = circleColor }
    fun circleRadius(circleRadius: Double) = apply { properties["circle-radius"] = circleRadius }
    fun circleRadius(circleRadius: Expression) = apply { properties["circle-radius"] = circleRadius }
    fun circleOpacity(circleOpacity: Number) = apply { properties["circle-opacity"] = circleOpacity.toDouble() }
    fun circleOpacity(circleOpacity: Expression) = apply { properties["circle-opacity"] = circleOpacity }
    // Also kept as the raw Int here rather than an rgba color expression.
    fun circleStrokeColor(@ColorInt circleStrokeColor: Int) = apply { properties["circle-stroke-color"] = circleStrokeColor }
    fun circleStrokeColor(circleStrokeColor: String) = apply { properties["circle-stroke-color"] = circleStrokeColor }
    fun circleStrokeColor(circleStrokeColor: Expression) = apply { properties["circle-stroke-color"] = circleStrokeColor }
    fun circleStrokeWidth(circleStrokeWidth: Double) = apply { properties["circle-stroke-width"] = circleStrokeWidth }
    fun circleStrokeWidth(circleStrokeWidth: Expression) = apply { properties["circle-stroke-width"] = circleStrokeWidth }
    fun circleStrokeOpacity(circleStrokeOpacity: Number) = apply { properties["circle-stroke-opacity"] = circleStrokeOpacity.toDouble() }
    fun circleStrokeOpacity(circleStrokeOpacity: Expression) = apply { properties["circle-stroke-opacity"] = circleStrokeOpacity }
}

fun circleLayer(layerId: String, sourceId: String, block: CircleLayer.() -> Unit): CircleLayer = CircleLayer(layerId, sourceId).apply(block)

class LineLayer(layerId: String, sourceId: String) : Layer(layerId, sourceId) {
    override val layerType = "line"
    // Stored as the raw color Int, not as the rgba color expression the real layer builds from it.
    fun lineColor(@ColorInt lineColor: Int) = apply { properties["line-color"] = lineColor }
    fun lineColor(lineColor: String) = apply { properties["line-color"] = lineColor }
    fun lineColor(lineColor: Expression) = apply { properties["line-color"] = lineColor }
    fun lineWidth(lineWidth: Double) = apply { properties["line-width"] = lineWidth }
    fun lineWidth(lineWidth: Expression) = apply { properties["line-width"] = lineWidth }
    fun lineOpacity(lineOpacity: Number) = apply { properties["line-opacity"] = lineOpacity.toDouble() }
    fun lineOpacity(lineOpacity: Expression) = apply { properties["line-opacity"] = lineOpacity }
    fun lineDasharray(lineDasharray: List<Double>) = apply { properties["line-dasharray"] = lineDasharray }
    fun lineCap(lineCap: LineCap) = apply { properties["line-cap"] = lineCap }
    fun lineJoin(lineJoin: LineJoin) = apply { properties["line-join"] = lineJoin }
}

fun lineLayer(layerId: String, sourceId: String, block: LineLayer.() -> Unit): LineLayer = LineLayer(layerId, sourceId).apply(block)

class FillLayer(layerId: String, sourceId: String) : Layer(layerId, sourceId) {
    override val layerType = "fill"
    // Stored as the raw color Int, not converted to an rgba expression as in the real layer.
    fun fillColor(@ColorInt fillColor: Int) = apply { properties["fill-color"] = fillColor }
    fun fillColor(fillColor: String) = apply { properties["fill-color"] = fillColor }
    fun fillColor(fillColor: Expression) = apply { properties["fill-color"] = fillColor }
    // Also stored as the raw Int rather than an rgba color expression.
    fun fillOutlineColor(@ColorInt fillOutlineColor: Int) = apply { properties["fill-outline-color"] = fillOutlineColor }
    fun fillOutlineColor(fillOutlineColor: String) = apply { properties["fill-outline-color"] = fillOutlineColor }
    fun fillOutlineColor(fillOutlineColor: Expression) = apply { properties["fill-outline-color"] = fillOutlineColor }
    fun fillOpacity(fillOpacity: Number) = apply { properties["fill-opacity"] = fillOpacity.toDouble() }
    fun fillOpacity(fillOpacity: Expression) = apply { properties["fill-opacity"] = fillOpacity }
}

fun fillLayer(layerId: String, sourceId: String, block: FillLayer.() -> Unit): FillLayer = FillLayer(layerId, sourceId).apply(block)

class FillExtrusionLayer(layerId: String, sourceId: String) : Layer(layerId, sourceId) {
    override val layerType = "fill-extrusion"
    // Stored as the raw color Int here, unlike the real layer, which converts it to an rgba color
    // expression.
    fun fillExtrusionColor(@ColorInt fillExtrusionColor: Int) = apply { properties["fill-extrusion-color"] = fillExtrusionColor }
    fun fillExtrusionColor(fillExtrusionColor: String) = apply { properties["fill-extrusion-color"] = fillExtrusionColor }
    fun fillExtrusionColor(fillExtrusionColor: Expression) = apply { properties["fill-extrusion-color"] = fillExtrusionColor }
    fun fillExtrusionHeight(fillExtrusionHeight: Double) = apply { properties["fill-extrusion-height"] = fillExtrusionHeight }
    fun fillExtrusionHeight(fillExtrusionHeight: Expression) = apply { properties["fill-extrusion-height"] = fillExtrusionHeight }
    fun fillExtrusionBase(fillExtrusionBase: Double) = apply { properties["fill-extrusion-base"] = fillExtrusionBase }
    fun fillExtrusionBase(fillExtrusionBase: Expression) = apply { properties["fill-extrusion-base"] = fillExtrusionBase }
    fun fillExtrusionOpacity(fillExtrusionOpacity: Number) = apply { properties["fill-extrusion-opacity"] = fillExtrusionOpacity.toDouble() }
    fun fillExtrusionOpacity(fillExtrusionOpacity: Expression) = apply { properties["fill-extrusion-opacity"] = fillExtrusionOpacity }
}

fun fillExtrusionLayer(layerId: String, sourceId: String, block: FillExtrusionLayer.() -> Unit): FillExtrusionLayer = FillExtrusionLayer(layerId, sourceId).apply(block)

class RasterLayer(layerId: String, sourceId: String) : Layer(layerId, sourceId) {
    override val layerType = "raster"
    fun rasterOpacity(rasterOpacity: Number) = apply { properties["raster-opacity"] = rasterOpacity.toDouble() }
    fun rasterOpacity(rasterOpacity: Expression) = apply { properties["raster-opacity"] = rasterOpacity }
}

fun rasterLayer(layerId: String, sourceId: String, block: RasterLayer.() -> Unit): RasterLayer = RasterLayer(layerId, sourceId).apply(block)

class HeatmapLayer(layerId: String, sourceId: String) : Layer(layerId, sourceId) {
    override val layerType = "heatmap"
    fun heatmapOpacity(heatmapOpacity: Number) = apply { properties["heatmap-opacity"] = heatmapOpacity.toDouble() }
    fun heatmapOpacity(heatmapOpacity: Expression) = apply { properties["heatmap-opacity"] = heatmapOpacity }
}

fun heatmapLayer(layerId: String, sourceId: String, block: HeatmapLayer.() -> Unit): HeatmapLayer = HeatmapLayer(layerId, sourceId).apply(block)
