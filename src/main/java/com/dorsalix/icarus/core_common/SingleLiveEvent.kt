package com.dorsalix.icarus.core_common

import androidx.annotation.MainThread
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

import java.util.concurrent.atomic.AtomicBoolean

import timber.log.Timber

/**
 * A LiveData class that can be used for events that should only be handled once
 * (e.g., navigation events, toast messages, dialog triggers)
 */
class SingleLiveEvent<T> : MutableLiveData<T>() {

    /**
     * True from a set until one observer consumes the value.
     */
    private val mPending = AtomicBoolean(false)

    @MainThread
    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        if (hasActiveObservers()) {
            Timber.tag(TAG).w(
                "Multiple observers registered but only one will be notified of changes."
            )
        }

        // compareAndSet clears the flag on first delivery, so only one wrapped observer receives
        // each value and a re-subscribing observer never gets it again.
        super.observe(owner, Observer { t ->
            if (mPending.compareAndSet(true, false)) {
                observer.onChanged(t)
            }
        })
    }

    @MainThread
    override fun setValue(t: T?) {
        mPending.set(true)
        super.setValue(t)
    }

    /**
     * Trigger the event without a value
     */
    fun call() {
        mPending.set(true)
        // Observers receive null for call().
        setValue(null)
    }

    companion object {
        const val TAG = "SingleLiveEvent"
    }
}
