// Stand-in for Cloud Storage for Firebase (not served here; its service can't be had). Files are kept
// in a folder of this machine: system property firebase.storage.dir or environment variable
// FIREBASE_STORAGE_DIR, else firebase-storage in the temporary folder. Only the members the app calls.
package com.google.firebase.storage

import android.net.Uri
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task
import java.io.File

class FirebaseStorage private constructor() {
    val reference: StorageReference
        get() = StorageReference(emptyList())

    companion object {
        const val FOLDER_PROPERTY = "firebase.storage.dir"
        const val FOLDER_ENV = "FIREBASE_STORAGE_DIR"
        private val instance = FirebaseStorage()

        @JvmStatic
        fun getInstance(): FirebaseStorage = instance

        internal fun folder(): File =
            (System.getProperty(FOLDER_PROPERTY) ?: System.getenv(FOLDER_ENV))?.takeIf { it.isNotBlank() }?.let(::File)
                ?: File(System.getProperty("java.io.tmpdir"), "firebase-storage")
    }
}

class StorageReference internal constructor(private val segments: List<String>) {
    val name: String
        get() = segments.lastOrNull() ?: ""

    val path: String
        get() = "/" + segments.joinToString("/")

    private val file: File
        get() = File(FirebaseStorage.folder(), segments.joinToString("/"))

    fun child(pathString: String): StorageReference =
        StorageReference(segments + pathString.split('/').filter { it.isNotEmpty() })

    /**
     * Only the uri's file path is read, so content uris fail here, unlike Firebase, which reads
     * them through the content resolver.
     */
    fun putFile(uri: Uri): UploadTask = UploadTask {
        val source = File(requireNotNull(uri.path) { "Not a file uri: $uri" })
        file.parentFile?.mkdirs()
        source.copyTo(file, overwrite = true)
        UploadTask.TaskSnapshot(source.length())
    }

    fun getFile(destinationFile: File): FileDownloadTask = FileDownloadTask {
        file.copyTo(destinationFile, overwrite = true)
        FileDownloadTask.TaskSnapshot(destinationFile.length())
    }

    fun listAll(): Task<ListResult> = Task { listed(Int.MAX_VALUE) }

    /**
     * Firebase requires maxResults between 1 and 1000 and counts prefixes in it; this stub checks
     * no range and caps only the file items.
     */
    fun list(maxResults: Int): Task<ListResult> = Task { listed(maxResults) }

    private fun listed(maxResults: Int): ListResult {
        val children = file.listFiles().orEmpty().sortedBy { it.name }
        return ListResult(
            children.filter { it.isFile }.take(maxResults).map { child(it.name) },
            children.filter { it.isDirectory }.map { child(it.name) },
        )
    }
}

class ListResult internal constructor(val items: List<StorageReference>, val prefixes: List<StorageReference>)

/** A transfer; here it has finished when it is returned, so it is never in progress. */
open class StorageTask<T>(work: () -> T) : Task<T>(work) {
    val isInProgress: Boolean
        get() = false

    fun cancel(): Boolean = false

    override fun addOnSuccessListener(listener: OnSuccessListener<in T>): StorageTask<T> {
        super.addOnSuccessListener(listener)
        return this
    }

    override fun addOnFailureListener(listener: OnFailureListener): StorageTask<T> {
        super.addOnFailureListener(listener)
        return this
    }
}

class UploadTask internal constructor(work: () -> TaskSnapshot) : StorageTask<UploadTask.TaskSnapshot>(work) {
    class TaskSnapshot internal constructor(val bytesTransferred: Long)
}

class FileDownloadTask internal constructor(work: () -> TaskSnapshot) : StorageTask<FileDownloadTask.TaskSnapshot>(work) {
    class TaskSnapshot internal constructor(val bytesTransferred: Long)
}
