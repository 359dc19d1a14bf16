/*
 * Holds one snapshot of drone telemetry, camera, mission, streaming and link status for a device
 * and user, and turns it into a JSON string with Gson. Callers build an instance with every
 * required value and may leave the nullable ones out, then call toJson to get text or null.
 */
package com.dorsalix.icarus.core_models.local

import com.google.gson.Gson
import com.google.gson.GsonBuilder

/**
 * Each property becomes a JSON key under its declared name, and the IntArray properties become
 * JSON number arrays.
 */
data class FlightData (
    val droneOn: Boolean,
    val alt: Float,
    val altWGS84: Double? = null,
    val altEGM96: Double? = null,
    val lat: Double,
    val lng: Double,
    val pitch: Double,
    val yaw: Double,
    val roll: Double,
    val gimPitch: Float,
    val gimYaw: Float,
    val gimRoll: Float,
    val timeLeft: Int,
    val velX: Float,
    val velY: Float,
    val velZ: Float,
    val flightMode: String,
    val flightModeStatus: String? = null,
    val gpsLevel: Int,
    val batt: IntArray,
    val battVoltages: IntArray,
    val distHome: Int? = null,
    val timeElapsed: Int? = null,
    val timestamp: Long,
    val deviceId: String,
    val userId: String,
    val streamNum: Int,
    val signalStrength: Int,
    val wifiLevel: Int,
    val rcSignal: Int,
    val remoteAccess: Int,
    val cameraMode: Int,
    val isSyncing: Boolean,
    val isMediaPreview: Boolean,
    val agoraSendVideoBitrate: Int,
    val agoraUploadVideoBitrate: Int,
    val agoraSendBitrate: Int,
    val agoraUploadBitrate: Int,
    val isHoldOn: Boolean,
    val isFlying: Boolean,
    val isRecording: Boolean,
    val isMissionInProgress: Boolean,
    val missionState: Int,
    val missionId: String? = null,
    val missionTimeRemaining: Int? = null,
    val isZoomSupported: Boolean,
    val currentLens: Int,
    val isMultiLens: Boolean,
    val lenses: List<Int>,
    val gimbalMode: String? = null,
    val preciseLand: Boolean? = null,
    val joystickSupported: Boolean? = null,
    val missionFinish: String? = null,
    val zoomLevel: Float? = null,
    val lrfDistance: Float? = null,
    val lrfPoint: String? = null,
    val dynamicGeofenceOn: Boolean? = null,
    val dynamicGeofenceMinHeight: Double? = null,
    val dynamicGeofenceMaxHeight: Double? = null
) {
    fun toJson(): String? {
        return try {
            // A new Gson with default settings is built on every call; because serializeNulls is
            // not enabled, properties that are null are left out of the output.
            val gson: Gson = GsonBuilder().create()
            gson.toJson(this)
        } catch (throwable: Throwable) {
            // Catching Throwable turns any failure, errors included, into null, so callers must
            // handle a null result.
            null
        }
    }
}
