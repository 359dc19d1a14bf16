/*
 * Severity levels, each written to Gson JSON as its uppercase name.
 */
package com.dorsalix.icarus.core_models.local

import com.google.gson.annotations.SerializedName

enum class IotSeverity {
    @SerializedName("CONFIRM")
    CONFIRM,

    @SerializedName("INFO")
    INFO,

    @SerializedName("ERROR")
    ERROR,
}
