/*
 * Converts Bounds to and from a JSON array of two [latitude, longitude] pairs. It writes the
 * north-west corner first and the south-east corner second, and puts the corners back into order
 * when reading.
 */
package com.dorsalix.icarus.core_network

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import com.dorsalix.icarus.core_models.rest.Bounds
import kotlin.math.max
import kotlin.math.min

class BoundsAdapter : TypeAdapter<Bounds>() {
    override fun write(writer: JsonWriter, bounds: Bounds?) {
        if (bounds == null) {
            writer.nullValue()
            return
        }
        writer.beginArray()
        writer.beginArray()
        writer.value(bounds.latitudeNorth)
        writer.value(bounds.longitudeWest)
        writer.endArray()
        writer.beginArray()
        writer.value(bounds.latitudeSouth)
        writer.value(bounds.longitudeEast)
        writer.endArray()
        writer.endArray()
    }

    /**
     * Expects exactly [[a, b], [c, d]] holding numbers; an extra element or a non-array inner
     * value makes JsonReader throw instead of read returning null.
     */
    override fun read(reader: JsonReader): Bounds? {
        val bounds = arrayListOf<Double>()
        // Any value that is not an array is skipped and leaves the list empty, so read returns
        // null.
        if (reader.peek() == JsonToken.BEGIN_ARRAY) {
            reader.beginArray()
            reader.beginArray()
            bounds.add(reader.nextDouble())
            bounds.add(reader.nextDouble())
            reader.endArray()
            reader.beginArray()
            bounds.add(reader.nextDouble())
            bounds.add(reader.nextDouble())
            reader.endArray()
            reader.endArray()
        } else {
            reader.skipValue()
        }
        return if (bounds.size == 4) {
            // The corners may arrive in either order, because max and min pick the edges: [[10,
            // 5], [20, -3]] gives north 20, south 10, east 5 and west -3.
            val latitudeNorth = max(bounds[0], bounds[2])
            val latitudeSouth = min(bounds[0], bounds[2])
            val longitudeEast = max(bounds[1], bounds[3])
            val longitudeWest = min(bounds[1], bounds[3])
            Bounds(
                latitudeNorth = latitudeNorth,
                longitudeEast = longitudeEast,
                latitudeSouth = latitudeSouth,
                longitudeWest = longitudeWest
            )
        } else null

    }

}
