/*
 * Sealed status where Allowed and NotPresent are singletons, while the other three cases are data
 * classes that carry why tracking is not active, or what kind of violation applies.
 */
package com.dorsalix.icarus.core_models.local.geo

sealed class GeofencingStatus {
    object Allowed : GeofencingStatus()
    object NotPresent : GeofencingStatus()

    data class NotActive(val startCondition: GeofenceStartCondition) : GeofencingStatus()
    /**
     * Unlike Violation, Warning also carries distanceToBorder alongside the same violation type.
     */
    data class Warning(val type: GeofenceViolationType, val distanceToBorder: Double) :
        GeofencingStatus()

    data class Violation(val type: GeofenceViolationType) : GeofencingStatus()
}
