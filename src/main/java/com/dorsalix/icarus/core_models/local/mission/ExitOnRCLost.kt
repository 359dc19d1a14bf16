/*
 * Continue, or run the RC-lost action; each Gson name matches its value string.
 */
package com.dorsalix.icarus.core_models.local.mission

import com.google.gson.annotations.SerializedName

enum class ExitOnRCLost(val value: String) {
    @SerializedName("goContinue")
    GO_CONTINUE("goContinue"),
    @SerializedName("executeLostAction")
    EXECUTE_LOST_ACTION("executeLostAction")
}
