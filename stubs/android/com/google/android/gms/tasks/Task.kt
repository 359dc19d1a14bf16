// Stand-in for Google Play services' Task API (com.google.android.gms.tasks, not served here), with only
// the members the Firebase stand-ins and the app call. A task here runs its work when it is created,
// so listeners added later are called at once with its result.
package com.google.android.gms.tasks

fun interface OnSuccessListener<T> {
    fun onSuccess(result: T)
}

fun interface OnFailureListener {
    fun onFailure(e: Exception)
}

open class Task<T>(work: () -> T) {
    private var result: T? = null
    private var failure: Exception? = null

    init {
        try {
            result = work()
        } catch (e: Exception) {
            failure = e
        }
    }

    open fun addOnSuccessListener(listener: OnSuccessListener<in T>): Task<T> {
        @Suppress("UNCHECKED_CAST")
        if (failure == null) listener.onSuccess(result as T)
        return this
    }

    open fun addOnFailureListener(listener: OnFailureListener): Task<T> {
        failure?.let(listener::onFailure)
        return this
    }
}
