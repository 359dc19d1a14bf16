/*
 * Describes a company as a data class in which only id is required and every other field is
 * nullable, defaulting to null. Gson SerializedName annotations map JSON keys such as
 * autoflyDisableStreamAudio onto differently named properties. isTeamIot derives a flag from the
 * scope string.
 */
package com.dorsalix.icarus.core_models.rest

import com.google.gson.annotations.SerializedName

data class Company(
    val id: String,

    val isPublicWatchPageEnabled: Boolean? = null,
    val ownerId: String? = null,

    val name: String? = null,
    val address: String? = null,
    val logo: String? = null,
    val brandColor: String? = null,
    val website: String? = null,
    val industry: String? = null,
    val slug: String? = null,

    val useUserTask: Boolean? = null,
    val autoflyScope: String? = null,
    @SerializedName("autoflyFullAccess") var autoflyFullAccess: Boolean? = null,
    val unleashWebRTC: Boolean? = null,
    @SerializedName("autoflyDisableStreamAudio") val disableLocalStreamAudio: Boolean? = null,
    @SerializedName("autoflyDisableAutoSdkConnect") val disableAutoSdkConnect: Boolean? = null,
    @SerializedName("autoflyConfig") val config: CloudConfig? = null,

    val tagLabel: String? = null,

    ) {

    /**
     * True only for the exact, case-sensitive scope "team"; a null scope or a value such as "Team"
     * gives false.
     */
    fun isTeamIot(): Boolean {
        return autoflyScope == "team"
    }

}
