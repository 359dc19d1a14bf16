/*
 * Derives a POI location and radius from intelligent-flight state and exposes both to Java
 * callers.
 */
package com.dorsalix.icarus.core_models.local

/**
 * First pin, or null when the pin list is empty.
 */
val AutoflyIntelligentFlightState.poiTargetLocation: AutoflyLocationCoordinate3D?
    get() = pins.pins.firstOrNull()

/**
 * Gives 0.0 unless a POI is executing, and also gives 0.0 when an executing POI has a null radius.
 */
val AutoflyIntelligentFlightState.poiActiveRadius: Double
    get() = if (poi.isExecuting) poi.circleRadius ?: 0.0 else 0.0

/**
 * Renamed because the property getter already compiles to getPoiTargetLocation, and the same JVM
 * signature would clash.
 */
@JvmName("poiTargetLocationOf")
fun AutoflyIntelligentFlightState.getPoiTargetLocation(): AutoflyLocationCoordinate3D? = poiTargetLocation

@JvmName("poiActiveRadiusOf")
fun AutoflyIntelligentFlightState.getPoiActiveRadius(): Double = poiActiveRadius
