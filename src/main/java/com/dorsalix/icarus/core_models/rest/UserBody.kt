/*
 * Request body that sends only the AutoFly config under the autoflyConfig key.
 */
package com.dorsalix.icarus.core_models.rest

import com.google.gson.annotations.SerializedName

data class UserBody(
    @SerializedName("autoflyConfig")
    private val config: CloudConfig,
)
