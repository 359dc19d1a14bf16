/*
 * Stick position pair that Gson serializes under the short keys "v" and "h" instead of the
 * property names.
 */
package com.dorsalix.icarus.core_models.local

import com.google.gson.annotations.SerializedName

data class AutoflyStickState(
    @SerializedName("v")
    val verticalPosition: Int,
    @SerializedName("h")
    val horizontalPosition: Int,
)
