/*
 * Validates DJI coordinate objects and converts them to and between the app's Autofly coordinate
 * types, dropping any that fail validation. Each conversion first checks the coordinate with
 * isLocationCorrect, so a null, NaN, zero or out-of-range point becomes null instead of an object.
 * The distanceTo overloads convert both ends this way and delegate to the core_common distanceTo,
 * so invalid inputs reach it as null.
 */
package com.dorsalix.icarus.feature_dji_sdk_v5.extensions

import com.dorsalix.icarus.core_common.distanceTo
import com.dorsalix.icarus.core_common.isLocationCorrect
import com.dorsalix.icarus.core_models.local.AutoflyLocationCoordinate2D
import com.dorsalix.icarus.core_models.local.AutoflyLocationCoordinate3D

import dji.sdk.keyvalue.value.common.LocationCoordinate2D
import dji.sdk.keyvalue.value.common.LocationCoordinate3D

/**
 * A point is valid only when both values are numbers, neither is exactly 0.0, latitude lies within
 * -90..90 and longitude within -180..180; for example (0.0, 12.5) is rejected, and altitude is
 * never checked.
 */
fun LocationCoordinate3D?.isLocationCorrect(): Boolean {

    return this != null &&
            !latitude.isNaN() &&
            !longitude.isNaN() &&
            latitude != 0.0 &&
            longitude != 0.0 &&
            latitude >= -90 &&
            latitude <= 90 &&
            longitude >= -180 &&
            longitude <= 180
}

fun LocationCoordinate2D?.isLocationCorrect(): Boolean {
    return this != null &&
            !latitude.isNaN() &&
            !longitude.isNaN() &&
            latitude != 0.0 &&
            longitude != 0.0 &&
            latitude >= -90 &&
            latitude <= 90 &&
            longitude >= -180 &&
            longitude <= 180
}

fun LocationCoordinate3D?.toAutoflyLocation3D(): AutoflyLocationCoordinate3D? {
    return if (this != null && isLocationCorrect()) {
        // Altitude is converted to Float when building the Autofly point.
        AutoflyLocationCoordinate3D(
            latitude,
            longitude,
            altitude.toFloat()
        )
    } else {
        null
    }
}

fun LocationCoordinate2D?.toAutoflyLocation2D(): AutoflyLocationCoordinate2D? {
    return if (this != null && isLocationCorrect()) {
        AutoflyLocationCoordinate2D(
            latitude,
            longitude
        )
    } else {
        null
    }
}

fun LocationCoordinate3D?.toLocation2D(): LocationCoordinate2D? {
    return if (this != null && isLocationCorrect()) {
        LocationCoordinate2D(latitude, longitude)
    } else {
        null
    }
}

/**
 * For Autofly types, isLocationCorrect is the core_common version, not the DJI overloads above.
 */
fun AutoflyLocationCoordinate3D?.toLocation2D(): LocationCoordinate2D? {
    return if (this != null && isLocationCorrect()) {
        LocationCoordinate2D(latitude, longitude)
    } else {
        null
    }
}

fun AutoflyLocationCoordinate2D?.toLocation2D(): LocationCoordinate2D? {
    return if (this != null && isLocationCorrect()) {
        LocationCoordinate2D(latitude, longitude)
    } else {
        null
    }
}

/**
 * Compares a 2D point with a 3D one by converting each to its Autofly form; the default null other
 * is passed on as null.
 */
fun LocationCoordinate2D?.distanceTo(other: LocationCoordinate3D? = null): Float {
    return toAutoflyLocation2D().distanceTo(other.toAutoflyLocation3D())
}

fun LocationCoordinate3D?.distanceTo(other: LocationCoordinate3D? = null): Float {
    return toAutoflyLocation3D().distanceTo(other.toAutoflyLocation3D())
}

fun LocationCoordinate2D?.distanceTo(other: LocationCoordinate2D? = null): Float {
    return toAutoflyLocation2D().distanceTo(other.toAutoflyLocation2D())
}
