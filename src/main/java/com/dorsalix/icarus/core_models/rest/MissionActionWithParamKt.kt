package com.dorsalix.icarus.core_models.rest

import com.google.gson.Gson

/**
 * Entries are not trimmed: "a,,b" gives [a, b], " a" stays " a", and blank-only input gives null.
 */
fun String?.payloadLensIndexChecked(): List<String>? {
    if (this == null) return null
    val values = this
        .split(",")
        .filter { it.isNotBlank() }
    return values.ifEmpty { null }
}

/**
 * Reads the `lenses` array from photo parameters given as a JSON object string
 * (`{"lenses":["wide"]}`) or as a value Gson serializes to such an object.
 * Returns null if missing, empty or unparsable.
 */
internal fun Any?.siPhotoLensesOrNull(): List<String>? {
    val value = this
    if (value == null) return null
    return runCatching {
        val json = when (value) {
            is String -> {
                val trimmed = value.trim()
                // return@runCatching leaves only the lambda, so non-object strings yield null
                // before Gson parses them.
                if (!trimmed.startsWith("{")) return@runCatching null
                trimmed
            }
            else -> siPhotoGson.toJson(value)
        }
        siPhotoGson.fromJson(json, SiPhotoParamJson::class.java)
            ?.lenses
            ?.map { it.trim() }
            ?.filter { it.isNotBlank() }
            ?.ifEmpty { null }
    }.getOrNull()
}

/**
 * Maps lens keywords found as whole words in the text to lens names.
 * Returns null if no keyword matches.
 */
internal fun String.siLensesFromKeywordsOrNull(): List<String>? {
    val text = this.lowercase()
    fun containsKeyword(key: String): Boolean =
        Regex("(?<![a-z])${Regex.escape(key)}(?![a-z])").containsMatchIn(text)

    // Drops duplicates and keeps first-seen order: "visible zoom" gives [zoom, wide].
    val result = LinkedHashSet<String>()
    for ((key, lenses) in siLensKeywords) {
        if (!containsKeyword(key)) continue
        result.addAll(lenses)
    }
    return result.ifEmpty { null }?.toList()
}

private val siPhotoGson: Gson by lazy { Gson() }

/**
 * List order sets result order.
 */
private val siLensKeywords: List<Pair<String, List<String>>> = listOf(
    "wide" to listOf("wide"),
    "zoom" to listOf("zoom"),
    "visible" to listOf("zoom", "wide"),
    "visable" to listOf("zoom", "wide"),
    "rgb" to listOf("zoom", "wide"),
    "infrared_thermal" to listOf("ir"),
    "infrared" to listOf("ir"),
    "thermal" to listOf("ir"),
    "ir" to listOf("ir"),
)

fun MissionActionWithParam?.copyAction(): MissionActionWithParam? =
    this?.let {
        MissionActionWithParam(
            action = it.action,
            param = it.param,
        )
    }
