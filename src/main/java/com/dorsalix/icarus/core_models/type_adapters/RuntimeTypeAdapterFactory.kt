/*
 * Provides a Gson TypeAdapterFactory for a polymorphic base type, where the subtype is chosen by a
 * label kept in one JSON field ("type" unless set otherwise). Callers register subtypes and an
 * optional fallback, then install the factory in Gson. When Gson asks for the base type, create
 * looks up each subtype's own adapter and returns one adapter. On read it checks the label to pick
 * a subtype; on write it puts the label back in front of that subtype's fields. Both directions
 * share one label-to-class pairing.
 */
package com.dorsalix.icarus.core_models.type_adapters

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

class RuntimeTypeAdapterFactory<T> private constructor(
    private val baseType: Class<T>,
    private val typeFieldName: String,
    private val maintainType: Boolean,
) : TypeAdapterFactory {

    /**
     * Kept as inverse maps; registerSubtype rejects a repeated label or a repeated class, so each
     * label maps to exactly one class and back.
     */
    private val labelToSubtype = mutableMapOf<String, Class<out T>>()
    private val subtypeToLabel = mutableMapOf<Class<*>, String>()
    /**
     * Serves both unknown labels on read and unregistered classes on write; calling
     * registerDefaultType again replaces the earlier value.
     */
    private var defaultType: Class<out T>? = null

    /** Register a concrete subtype with a label value. */
    fun registerSubtype(subtype: Class<out T>, label: String): RuntimeTypeAdapterFactory<T> {
        require(label !in labelToSubtype) { "Subtype with label '$label' is already registered" }
        require(subtype !in subtypeToLabel) { "Subtype ${subtype.name} is already registered" }
        labelToSubtype[label] = subtype
        subtypeToLabel[subtype] = label
        return this
    }

    /**
     * Set a fallback type for unknown labels.
     */
    fun registerDefaultType(subtype: Class<out T>): RuntimeTypeAdapterFactory<T> {
        defaultType = subtype
        return this
    }

    /**
     * Returns null for any type other than exactly the base type, so Gson moves on to other
     * factories; a request for a subtype itself is not handled here. Delegates are looked up on
     * each call, so registrations made after Gson has built and cached this adapter do not reach
     * it.
     */
    override fun <R : Any> create(gson: Gson, type: TypeToken<R>): TypeAdapter<R>? {
        if (type.rawType != baseType) return null

        val labelToDelegate = mutableMapOf<String, TypeAdapter<Any>>()
        val subtypeToDelegate = mutableMapOf<Class<*>, TypeAdapter<Any>>()

        for ((label, subtype) in labelToSubtype) {
            // getDelegateAdapter skips this factory, so each subtype gets its ordinary adapter
            // instead of recursing back into this one.
            @Suppress("UNCHECKED_CAST")
            val delegate = gson.getDelegateAdapter(this, TypeToken.get(subtype)) as TypeAdapter<Any>
            labelToDelegate[label] = delegate
            subtypeToDelegate[subtype] = delegate
        }

        val defaultDelegate: TypeAdapter<Any>? = defaultType?.let {
            @Suppress("UNCHECKED_CAST")
            gson.getDelegateAdapter(this, TypeToken.get(it)) as TypeAdapter<Any>
        }

        return object : TypeAdapter<Any>() {

            override fun read(reader: JsonReader): Any? {
                // The whole value is read as a tree first, so the label can be checked before a
                // delegate is chosen.
                val element = gson.getAdapter(JsonElement::class.java).read(reader)
                if (element == null || element.isJsonNull) return null

                // A non-null value that is not a JSON object makes asJsonObject throw; a missing
                // label field gives a null label, which then takes the fallback path.
                val obj = element.asJsonObject
                val label = obj.get(typeFieldName)?.asString

                val delegate = label?.let { labelToDelegate[it] }
                if (delegate != null) {
                    // With maintainType false, the label field is removed before the subtype's
                    // adapter sees the object; e.g. {"type":"a","x":1} reaches the delegate for
                    // "a" as {"x":1}. The fallback path below leaves the field in place.
                    if (!maintainType) obj.remove(typeFieldName)
                    return delegate.fromJsonTree(obj)
                }

                // Unknown type — use default if available, otherwise fail with clear message
                if (defaultDelegate != null) {
                    return defaultDelegate.fromJsonTree(obj)
                }

                // Reached only without a fallback; the message lists the registered labels and
                // shows 'null' when the field was missing.
                throw JsonParseException(
                    "Cannot deserialize ${baseType.name}: unknown type label '$label'. " +
                        "Registered labels: ${labelToSubtype.keys}"
                )
            }

            override fun write(writer: JsonWriter, value: Any?) {
                if (value == null) {
                    writer.nullValue()
                    return
                }
                // Lookup is by exact runtime class, so a subclass of a registered subtype gets no
                // label and goes to the fallback delegate.
                val actualClass = value.javaClass
                val label = subtypeToLabel[actualClass]
                val delegate = subtypeToDelegate[actualClass]
                    ?: defaultDelegate
                    ?: throw JsonParseException(
                        "Cannot serialize ${actualClass.name}: not registered as subtype of ${baseType.name}"
                    )

                val typeTree = delegate.toJsonTree(value)
                // Copying into a fresh object puts the label first, ahead of the subtype's fields;
                // non-object trees, or values written by the fallback with no label, are written
                // as they are.
                if (label != null && typeTree.isJsonObject) {
                    val obj = typeTree.asJsonObject
                    val rebuilt = JsonObject()
                    rebuilt.addProperty(typeFieldName, label)
                    for ((key, element) in obj.entrySet()) {
                        rebuilt.add(key, element)
                    }
                    gson.getAdapter(JsonElement::class.java).write(writer, rebuilt)
                } else {
                    gson.getAdapter(JsonElement::class.java).write(writer, typeTree)
                }
            }
        } as TypeAdapter<R>
    }

    companion object {
        fun <T> of(
            baseType: Class<T>,
            typeFieldName: String = "type",
            maintainType: Boolean = false,
        ): RuntimeTypeAdapterFactory<T> = RuntimeTypeAdapterFactory(baseType, typeFieldName, maintainType)
    }
}
