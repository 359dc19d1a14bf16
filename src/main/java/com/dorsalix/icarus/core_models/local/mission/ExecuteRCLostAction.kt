/*
 * RC-lost actions; Gson names each constant by the same string its value holds.
 */
package com.dorsalix.icarus.core_models.local.mission

import com.google.gson.annotations.SerializedName

enum class ExecuteRCLostAction(val value: String) {
    @SerializedName("goBack")
    GO_BACK("goBack"),
    @SerializedName("landing")
    LANDING("landing"),
    @SerializedName("hover")
    HOVER("hover")
}
