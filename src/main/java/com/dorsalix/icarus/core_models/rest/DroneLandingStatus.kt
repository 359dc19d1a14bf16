/*
 * Landing outcome that Gson writes and reads as the strings "1" and "0".
 */
package com.dorsalix.icarus.core_models.rest

import com.google.gson.annotations.SerializedName

/**
 * Outcome of landing drone.
 */
enum class DroneLandingStatus(val value: Int) {
    @SerializedName("1")
    SUCCESS(1),

    @SerializedName("0")
    FAILED(0)
}
