/*
 * Converts a coordinate to and from JSON for Gson, with a JSON null mapping to a Kotlin null in
 * both directions. Reading walks the object once, in any key order, and skips unknown keys. The
 * coordinate is built only after the closing brace.
 */
package com.dorsalix.icarus.core_common.type_adapters

import com.dorsalix.icarus.core_models.local.AutoflyLocationCoordinate2D
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

private const val LATITUDE_SHORT: String = "lat"
private const val LATITUDE_LONG: String = "latitude"
private const val LONGITUDE_SHORT: String = "lng"
private const val LONGITUDE_LONG: String = "longitude"

/**
 * Writes a coordinate with the short keys ({"lat":..,"lng":..}) and reads either form.
 */
class LocationCoordinate2DAdapter : TypeAdapter<AutoflyLocationCoordinate2D>() {

    override fun write(out: JsonWriter, value: AutoflyLocationCoordinate2D?) {
        if (value == null) {
            out.nullValue()
            return
        }
        out.beginObject()
        out.name(LATITUDE_SHORT).value(value.latitude)
        out.name(LONGITUDE_SHORT).value(value.longitude)
        out.endObject()
    }

    override fun read(reader: JsonReader): AutoflyLocationCoordinate2D? {
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull()
            return null
        }
        var latitude: Double? = null
        var longitude: Double? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.nextName()) {
                // If both forms of a key appear, the later one wins, e.g. {"lat":1,"latitude":2}
                // gives latitude 2.
                LATITUDE_SHORT, LATITUDE_LONG -> latitude = reader.nextDouble()
                LONGITUDE_SHORT, LONGITUDE_LONG -> longitude = reader.nextDouble()
                else -> reader.skipValue()
            }
        }
        reader.endObject()
        // A missing latitude or longitude yields null rather than an exception, and the object is
        // fully consumed either way.
        return if (latitude != null && longitude != null) AutoflyLocationCoordinate2D(latitude, longitude) else null
    }
}
