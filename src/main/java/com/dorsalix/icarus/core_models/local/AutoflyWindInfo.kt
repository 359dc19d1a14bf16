/*
 * Wind reading whose fields use the short JSON keys dir and s.
 */
package com.dorsalix.icarus.core_models.local

import com.google.gson.annotations.SerializedName

data class AutoflyWindInfo(
    @SerializedName("dir")
    val direction: AutoflyWindDirection? = null,
    @SerializedName("s")
    val speed: Float? = null
) {
    /**
     * True when at least one field is set.
     */
    fun isValid() = direction != null || speed != null
}
