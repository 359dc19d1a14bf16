/*
 * Wraps the DJI v5 GpsUtils geoid helpers and turns a NaN result into null, so callers handle a
 * missing value instead of carrying NaN through altitude arithmetic.
 */
package com.dorsalix.icarus.app_dji_v5.manager

import com.dorsalix.icarus.core_sdk_architecture.utils.GeoidOffsetUtil

import dji.v5.common.utils.GpsUtils

class GeoidOffsetUtilImplV5 : GeoidOffsetUtil {

    override fun getGeoidOffset(latitude: Double, longitude: Double): Double? {
        val offset = GpsUtils.getGeoidOffset(latitude, longitude)
        return if (offset.isNaN()) {
            null
        } else {
            offset
        }
    }

    override fun egm96ToWGS84(egm96Altitude: Double, latitude: Double, longitude: Double): Double? {
        val offset = GpsUtils.wgs84Altitude(egm96Altitude, latitude, longitude)
        // Same NaN-to-null mapping as in getGeoidOffset.
        return if (offset.isNaN()) {
            null
        } else {
            offset
        }
    }
}
