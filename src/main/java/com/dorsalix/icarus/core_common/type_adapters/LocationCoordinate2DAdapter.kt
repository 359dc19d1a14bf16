package com.dorsalix.icarus.core_common.type_adapters

/**
 * Each coordinate has a short and a long key name.
 */
private const val LATITUDE_SHORT: String = "lat"
private const val LATITUDE_LONG: String = "latitude"
private const val LONGITUDE_SHORT: String = "lng"
private const val LONGITUDE_LONG: String = "longitude"
