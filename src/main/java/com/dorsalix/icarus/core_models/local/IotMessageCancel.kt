/*
 * Pairs a code with a time; serializes both to JSON via Gson.
 */
package com.dorsalix.icarus.core_models.local

import com.google.gson.GsonBuilder

data class IotMessageCancel(
    var code: ConfirmMessage,
    var time: Long,
) {
    fun toJson(): String = GsonBuilder().create().toJson(this)
}
