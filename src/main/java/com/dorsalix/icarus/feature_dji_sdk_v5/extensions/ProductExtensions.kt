package com.dorsalix.icarus.feature_dji_sdk_v5.extensions

import com.dorsalix.icarus.core_models.local.CameraCMOS
import com.dorsalix.icarus.feature_dji_sdk_v5.R
import dji.sdk.keyvalue.value.camera.CameraType
import dji.sdk.keyvalue.value.camera.CameraVideoStreamSourceType
import dji.sdk.keyvalue.value.product.ProductType

// The aircraft and camera the SDK reports: their names, pictures, sensors and their values in the
// WPML (KMZ) mission files.

/**
 * The name of an aircraft, told apart by its camera where one series has several models (M30 and
 * M30T, Mavic 3E/3T/3M, Matrice 4E/4T); null when the app has no name for it.
 */
fun ProductType.displayName(cameraType: CameraType?): Int? = when (this) {
    ProductType.M300_RTK -> R.string.product_m300_rtk
    ProductType.M350_RTK -> R.string.product_m350_rtk
    ProductType.M30_SERIES -> if (cameraType == CameraType.M30T) R.string.product_m30t else R.string.product_m30
    ProductType.DJI_MAVIC_3_ENTERPRISE_SERIES -> when (cameraType) {
        CameraType.M3T, CameraType.M3TA -> R.string.product_mavic_3t
        CameraType.M3M -> R.string.product_mavic_3m
        else -> R.string.product_mavic_3e
    }
    ProductType.DJI_MATRICE_4_SERIES -> if (cameraType == CameraType.M4T) R.string.product_matrice_4t else R.string.product_matrice_4e
    ProductType.DJI_MATRICE_4D_SERIES -> if (cameraType == CameraType.M4TD) R.string.product_matrice_4td else R.string.product_matrice_4d
    ProductType.DJI_MAVIC_3 -> R.string.product_mavic_3
    ProductType.DJI_MINI_3 -> R.string.product_mini_3
    ProductType.DJI_MINI_3_PRO -> R.string.product_mini_3_pro
    ProductType.DJI_MINI_4_PRO -> R.string.product_mini_4_pro
    ProductType.DJI_AIR_2S -> R.string.product_air_2s
    ProductType.MAVIC_AIR_2 -> R.string.product_mavic_air_2
    else -> null
}

/**
 * The picture of the connected aircraft: one placeholder for every model.
 */
@Suppress("UNUSED_PARAMETER")
fun ProductType.imageRes(cameraType: CameraType?): Int = R.drawable.ic_aircraft_24px

/**
 * The aircraft's droneEnumValue in WPML files; null for aircraft WPML has no value for.
 */
fun ProductType.droneEnumValue(): Int? = when (this) {
    ProductType.M300_RTK -> 60
    ProductType.M30_SERIES -> 67
    ProductType.DJI_MAVIC_3_ENTERPRISE_SERIES -> 77
    ProductType.M350_RTK -> 89
    ProductType.DJI_MATRICE_4_SERIES -> 99
    ProductType.DJI_MATRICE_4D_SERIES -> 100
    else -> null
}

/**
 * The model within the series (WPML droneSubEnumValue), told by the camera: 0 for the first model
 * (M30, Mavic 3E, Matrice 4E), 1 for the thermal one, 2 for the Mavic 3M. Single-model aircraft
 * have 0.
 */
fun ProductType.droneSubEnumValue(payload: CameraType): Int? = when (this) {
    ProductType.M30_SERIES -> if (payload == CameraType.M30T) 1 else 0
    ProductType.DJI_MAVIC_3_ENTERPRISE_SERIES -> when (payload) {
        CameraType.M3T, CameraType.M3TA -> 1
        CameraType.M3M -> 2
        else -> 0
    }
    ProductType.DJI_MATRICE_4_SERIES -> if (payload == CameraType.M4T) 1 else 0
    ProductType.DJI_MATRICE_4D_SERIES -> if (payload == CameraType.M4TD) 1 else 0
    else -> droneEnumValue()?.let { 0 }
}

/**
 * The camera's payloadEnumValue in WPML files; null for cameras WPML has no value for.
 */
fun CameraType.payloadEnumValue(): Int? = when (this) {
    CameraType.ZENMUSE_H20 -> 42
    CameraType.ZENMUSE_H20T -> 43
    CameraType.ZENMUSE_P1 -> 50
    CameraType.M30 -> 52
    CameraType.M30T -> 53
    CameraType.ZENMUSE_H20N -> 61
    CameraType.M3E -> 66
    CameraType.M3T, CameraType.M3TA -> 67
    CameraType.M3M -> 68
    CameraType.ZENMUSE_H30 -> 82
    CameraType.ZENMUSE_H30T -> 83
    CameraType.ZENMUSE_L2 -> 84
    CameraType.M4E -> 88
    CameraType.M4T -> 89
    CameraType.ZENMUSE_L1 -> 90
    CameraType.M4D -> 98
    CameraType.M4TD -> 99
    else -> null
}

/**
 * Sensor size (mm), real focal length (mm, whole) and the published diagonal field of view
 * (degrees) of the lens shown; null for cameras and lenses the app has no figures for.
 */
fun CameraType.cmos(lens: CameraVideoStreamSourceType): CameraCMOS? = when (this) {
    CameraType.M3E -> when (lens) {
        CameraVideoStreamSourceType.WIDE_CAMERA, CameraVideoStreamSourceType.DEFAULT_CAMERA ->
            CameraCMOS(17.3f, 13.0f, 12, knownDiagonalFov = 84f)
        else -> null
    }
    CameraType.M3T, CameraType.M3TA, CameraType.M30, CameraType.M30T -> when (lens) {
        CameraVideoStreamSourceType.WIDE_CAMERA, CameraVideoStreamSourceType.DEFAULT_CAMERA ->
            CameraCMOS(6.4f, 4.8f, 4, knownDiagonalFov = 84f)
        CameraVideoStreamSourceType.INFRARED_CAMERA ->
            CameraCMOS(7.68f, 6.144f, 9, knownDiagonalFov = 61f)
        else -> null
    }
    CameraType.DJI_MINI_3, CameraType.DJI_MINI_3_PRO, CameraType.DJI_MINI_4_PRO ->
        CameraCMOS(9.6f, 7.2f, 7, knownDiagonalFov = 82.1f)
    else -> null
}
