/*
 * Uploads local log files to Firebase Storage, and downloads stored files to search them for a
 * phrase. The Firebase task callbacks are wrapped in suspendCancellableCoroutine, so callers
 * suspend until a task finishes, and cancelling the coroutine cancels a task that is still
 * running. An upload is stored under the current date, the last drone name from
 * DataStoreRepository, and a name built from the file's modified date and index. A search lists a
 * storage folder, downloads each item into a local folder one at a time, then scans it line by
 * line.
 */
package com.dorsalix.icarus.feature_firebase

import android.content.Context
import android.net.Uri
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.ListResult
import com.google.firebase.storage.StorageReference
import com.google.firebase.storage.UploadTask
import com.dorsalix.icarus.core_common.BaseManager
import com.dorsalix.icarus.core_common.DateUtil
import com.dorsalix.icarus.core_common.helpers.FileHelper
import com.dorsalix.icarus.core_common.lastModifiedSecure
import com.dorsalix.icarus.core_datastore.DataStoreRepository
import java.io.File
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.supervisorScope
import timber.log.Timber

class FirebaseStorageRepository(private val dataStoreRepository: DataStoreRepository) :
    BaseManager() {

    companion object {
        val TAG: String = FirebaseStorageRepository::class.java.simpleName

        private const val FIREBASE_LOGS_FOLDER = "FirebaseLogs"
    }

    /**
     * This getter resolves the default bucket root again on every access.
     */
    private val storageReference: StorageReference
        get() = FirebaseStorage.getInstance().reference

    suspend fun uploadFile(file: File): Boolean {
        // When no drone name is stored, uploads go into a "NoName" folder.
        val lastUsedDroneName = dataStoreRepository.getString("last_drone_name_used") ?: "NoName"
        return suspendCancellableCoroutine { continuation ->

        val dateText = DateUtil.dateFormatted(file.lastModifiedSecure(), false, "-")
        // For example, "autoflyLog3.txt" becomes "3", which is wrapped as "(3)", giving "<date>
        // (3).txt". A bare "autoflyLog" leaves an empty index, giving "<date> .txt".
        val fileIndexText = file.nameWithoutExtension
            .replace("autoflyLog", "")
            .replace(".", "")
            .let { if (it.isNotEmpty()) "($it)" else it }
        val fileName = "$dateText $fileIndexText.txt"

        var successCallback: OnSuccessListener<UploadTask.TaskSnapshot>? = OnSuccessListener {
            println("Logs sent successfully")
            // The isActive check keeps a late callback from resuming a continuation that was
            // already cancelled, which would throw.
            if (continuation.isActive) {
                continuation.resume(true)
            }
        }
        var failureCallback: OnFailureListener? = OnFailureListener {
            println("Error at sending file to Firebase")
            // A failure resumes with false instead of throwing, so callers only ever get a Boolean
            // result.
            if (continuation.isActive) {
                continuation.resume(false)
            }
        }

        // The storage key is today/droneName/fileName, and both listeners are attached when the
        // upload starts.
        val uploadTask = storageReference
            .child("${DateUtil.getCurrentDateFormatted()}/$lastUsedDroneName/$fileName")
            .putFile(Uri.fromFile(file))
            .addOnSuccessListener(successCallback!!)
            .addOnFailureListener(failureCallback!!)

        continuation.invokeOnCancellation {
            // Drop the callbacks so they no longer hold the continuation
            successCallback = null
            failureCallback = null
            // Cancelling the coroutine also stops an upload that is still running.
            if (uploadTask.isInProgress) uploadTask.cancel()
        }
        }
    }

    fun searchInDB(context: Context) {
    }

    private suspend fun searchByPath(path: String, searchPhrase: String, parentDir: File) {
        // A listing failure is rethrown here and ends the whole search.
        val listResult = storageReference.child(path).listFilesSuspend()
        Timber.tag(TAG).d("searchByPath: $path; list result = ${listResult.items.map { it.name }}")
        listResult.items.forEach {
            var downloadedFile: File? = null
            // Each download is joined before the next one starts, so files are fetched one at a
            // time. The handler catches a failed download and leaves downloadedFile null, so that
            // item counts as not found.
            supervisorScope {
                launch(CoroutineExceptionHandler { _, _ ->
                    downloadedFile = null
                }) {
                    // Download file on local storage
                    val localFile = FileHelper.getFile(parentDir.absolutePath, it.name)
                    downloadedFile = if (it.getFileSuspend(localFile)) localFile else null
                }.join()
            }
            Timber.tag(TAG).d("downloadedFile = ${downloadedFile?.path}")

            if (searchInLocalFile(downloadedFile, searchPhrase)) {
                Timber.tag(TAG).d("FOUND searched text in file ${it.name}; path = ${it.path}")
            } else {
                Timber.tag(TAG).d("not found in file ${it.name}")
            }
        }
    }

    private suspend fun StorageReference.listFilesSuspend(
        filesCount: Int? = null
    ): ListResult = suspendCancellableCoroutine { continuation ->
        val listTask = if (filesCount == null) listAll() else list(filesCount)
        listTask
            .addOnSuccessListener {
                if (continuation.isActive) continuation.resume(it)
            }
            .addOnFailureListener {
                if (continuation.isActive) continuation.resumeWithException(it)
            }
    }

    suspend fun StorageReference.getFileSuspend(
        destinationFile: File
    ): Boolean = suspendCancellableCoroutine { continuation ->
        val getFileTask = getFile(destinationFile)
            .addOnSuccessListener {
                if (continuation.isActive) continuation.resume(true)
            }
            .addOnFailureListener {
                // As with uploads, a failed download gives false instead of an exception.
                if (continuation.isActive) continuation.resume(false)
            }
        continuation.invokeOnCancellation {
            if (getFileTask.isInProgress) getFileTask.cancel()
        }
    }

    fun searchInLoadedLogs(context: Context) {
    }

    private suspend fun searchInFiles(files: List<File>, searchText: String) {
        // Only files that contain the text are logged; misses are not logged.
        files.forEach { file ->
            if (searchInLocalFile(file, searchText)) {
                Timber.tag(TAG).d("FOUND searched text in file ${file.name}")
            }
        }
    }

    private fun searchInLocalFile(file: File?, searchText: String): Boolean {
        var foundSearchedText = false
        // A null file is skipped and gives false. Every line is scanned even after a match, so
        // each matching line is logged.
        file?.forEachLine { line ->
            if (line.contains(searchText)) {
                foundSearchedText = true
                Timber.tag(TAG).d("FOUND searched text in file ${file.name}, line = $line")
            }
        }
        return foundSearchedText
    }
}
