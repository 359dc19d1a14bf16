// Stand-in for Firebase Realtime Database (not served here; its service can't be had). The database
// is a JSON file that the user gives (system property firebase.database.file or environment variable
// FIREBASE_DATABASE_FILE; see database.example.json beside this file), read on each get(); without
// the file the database is empty. Only the members the app calls: reading a value at a path.
package com.google.firebase.database

import com.google.android.gms.tasks.Task
import java.io.File
import org.json.JSONArray
import org.json.JSONObject

class FirebaseDatabase private constructor() {
    val reference: DatabaseReference
        get() = DatabaseReference(emptyList())

    companion object {
        const val FILE_PROPERTY = "firebase.database.file"
        const val FILE_ENV = "FIREBASE_DATABASE_FILE"
        private val instance = FirebaseDatabase()

        @JvmStatic
        fun getInstance(): FirebaseDatabase = instance

        internal fun readTree(): Any? {
            val file = (System.getProperty(FILE_PROPERTY) ?: System.getenv(FILE_ENV))
                ?.takeIf { it.isNotBlank() }?.let(::File)?.takeIf { it.isFile } ?: return null
            return JSONObject(file.readText())
        }
    }
}

class DatabaseReference internal constructor(private val segments: List<String>) {
    fun child(pathString: String): DatabaseReference =
        DatabaseReference(segments + pathString.split('/').filter { it.isNotEmpty() })

    fun get(): Task<DataSnapshot> = Task {
        var node: Any? = FirebaseDatabase.readTree()
        for (segment in segments) {
            node = (node as? JSONObject)?.opt(segment)
        }
        DataSnapshot(toValue(node))
    }

    private fun toValue(node: Any?): Any? = when (node) {
        null, JSONObject.NULL -> null
        is JSONObject -> node.keys().asSequence().associateWith { toValue(node.get(it)) }
        is JSONArray -> (0 until node.length()).map { toValue(node.get(it)) }
        is Int -> node.toLong()
        else -> node
    }
}

class DataSnapshot internal constructor(val value: Any?)
