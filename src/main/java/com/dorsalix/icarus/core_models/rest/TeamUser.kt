/*
 * Describes a team entry in which only teamId is non-null with no default; every other field may
 * be omitted and defaults to null. Gson fills config from a JSON key with a different name.
 */
package com.dorsalix.icarus.core_models.rest

import com.google.gson.annotations.SerializedName

data class TeamUser(
    val pk: String? = null,
    val sk: String? = null,
    val userId: String? = null,
    val ownerId: String? = null,
    val teamId: String,
    val teamName: String? = null,
    val name: String? = null,
    val logo: String? = null,
    val companyId: String? = null,
    val companyName: String? = null,
    @SerializedName("autoflyConfig")
    val config: CloudConfig? = null,
)
