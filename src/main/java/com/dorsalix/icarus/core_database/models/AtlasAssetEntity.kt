/*
 * Holds one atlas asset as stored locally, with Gson names mapping JSON keys such as createdAt and
 * name onto differently named properties. Every property except id and isTemporary may be null.
 */
package com.dorsalix.icarus.core_database.models

import com.google.gson.annotations.SerializedName

/**
 * Only id must be given. isTemporary is non-null and defaults to false when the constructor call
 * omits it.
 */
data class AtlasAssetEntity(
    val id: String,

    @SerializedName("createdAt")
    val createdTimestamp: Long? = null,

    @SerializedName("updatedAt")
    val updatedTimestamp: Long? = null,

    @SerializedName("name")
    val assetName: String? = null,

    @SerializedName("owner")
    val owner: String? = null,

    @SerializedName("teamId")
    val teamId: String? = null,

    @SerializedName("key")
    val key: String? = null,

    @SerializedName("type")
    val type: String? = null,

    @SerializedName("bounds")
    val bounds: BoundsEntity? = null,

    @SerializedName("isTemporary")
    val isTemporary: Boolean = false,

    @SerializedName("groupName")
    val groupName: String? = null,

    @SerializedName("color")
    val color: String? = null,
)
