/*
 * Converts CloudConfig to and from JSON with its own Gson, built once with
 * featureConfigAdapterFactory registered; failures in either direction give null instead of
 * throwing.
 */
package com.dorsalix.icarus.core_database.converters

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.dorsalix.icarus.core_models.rest.CloudConfig
import com.dorsalix.icarus.core_models.type_adapters.featureConfigAdapterFactory

class CloudConfigConverter {

    // Serialization failures are stored as null
    @TypeConverter
    fun dtoToString(dto: CloudConfig?): String? {
        return runCatching { cloudConfigGson.toJson(dto, type) }.getOrNull()
    }


    @TypeConverter
    fun stringToDto(string: String?): CloudConfig? {
        // Malformed or null text reads as null, so one bad row does not fail a whole query.
        return runCatching { cloudConfigGson.fromJson<CloudConfig>(string, type) }.getOrNull()
    }

    companion object {
        private val type = object : TypeToken<CloudConfig>() {}.type
        private val cloudConfigGson: Gson = GsonBuilder()
            .registerTypeAdapterFactory(featureConfigAdapterFactory())
            .create()
    }

}
