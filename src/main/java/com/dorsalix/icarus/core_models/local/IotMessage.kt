/*
 * Titled, severity-tagged message that serializes itself to JSON with Gson.
 */
package com.dorsalix.icarus.core_models.local

import com.google.gson.GsonBuilder

data class IotMessage(
    var code: ConfirmMessage? = null,
    var title: String,
    var message: String,
    var time: Long = System.currentTimeMillis() / 1000,
    var severity: IotSeverity
) {
    fun toJson(): String = GsonBuilder().create().toJson(this)
}
