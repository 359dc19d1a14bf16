/*
 * Holds an optional label and serial, which Gson reads from JSON keys of the same names.
 */
package com.dorsalix.icarus.core_models.rest

import com.google.gson.annotations.SerializedName

data class TaskPropertiesBlade(
    @SerializedName("label")
    val label: String? = null,

    @SerializedName("serial")
    val serial: String? = null
)
