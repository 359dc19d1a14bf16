/*
 * Reads update metadata from the default Firebase Realtime Database under paths of the form
 * appName/flavor/key. Both public suspend functions go through one private helper. That helper
 * turns the one-shot get() task into a cancellable suspension, so callers get the node's value or
 * the task's exception.
 */
package com.dorsalix.icarus.feature_firebase

import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ktx.database
import com.google.firebase.ktx.Firebase
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

class FirebaseDatabaseRepository {

    companion object {
        private const val VERSION = "version"
        private const val DOWNLOAD_LINK = "downloadLink"
    }

    private fun getDatabase(): FirebaseDatabase {
        return Firebase.database
    }

    private fun getRootReference(): DatabaseReference {
        return getDatabase().reference
    }

    private suspend fun getRootReferenceValue(path: String): Any? = suspendCancellableCoroutine { continuation ->
        getRootReference().child(path).get()
            .addOnSuccessListener {
                // Resuming happens only while the coroutine is still active, because the Firebase
                // task is not cancelled with it and may complete later.
                if (continuation.isActive) {
                    continuation.resume(it.value)
                }
            }
            .addOnFailureListener {
                if (continuation.isActive) {
                    continuation.resumeWithException(it)
                }
            }
    }

    suspend fun getUpdateActualVersion(appName: String, flavor: String): Int? {
        // A stored 7 or "7" gives 7, and a missing node gives null. A value like "7.5" makes toInt
        // throw NumberFormatException.
        return getRootReferenceValue("$appName/$flavor/$VERSION")?.toString()?.toInt()
    }

    suspend fun getUpdateDownloadLink(appName: String, flavor: String): String? {
        return getRootReferenceValue("$appName/$flavor/$DOWNLOAD_LINK")?.toString()
    }
}
