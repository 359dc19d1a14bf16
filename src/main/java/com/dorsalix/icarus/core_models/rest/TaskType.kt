/*
 * Lists two task kinds, which Gson writes as strings identical to their constant names.
 */
package com.dorsalix.icarus.core_models.rest

import com.google.gson.annotations.SerializedName

enum class TaskType {
    @SerializedName("FLIGHT_REQUEST")
    FLIGHT_REQUEST,

    @SerializedName("FLIGHT_REQUEST_MANUAL")
    FLIGHT_REQUEST_MANUAL,
}
