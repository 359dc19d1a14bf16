/*
 * Gives subclasses a shared Gson and three lazily built coroutine scopes, one each on the Default,
 * Main and IO dispatchers. Each public scope getter locks its own monitor. It then reads a private
 * property whose getter rebuilds the scope with a new SupervisorJob when the scope is absent or no
 * longer active, so callers get a usable scope again after it has been cancelled. The cancel
 * methods drop the stored job and scope so that the next read builds fresh ones. runOnMainScope
 * launches a task through the main scope with a handler that discards its failures.
 */
package com.dorsalix.icarus.core_common

import com.google.gson.Gson
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

open class BaseManager {
    val gson by lazy {
        Gson()
    }

    /////////////////////////////////////////////////////////////////////////////////////
    // COROUTINE SCOPING RELATED
    ////////////////////////////////////////////////////////////////////////////////////

    // Recreated with a fresh supervisor job whenever missing or no longer active
    private var _defaultCoroutineScope: CoroutineScope? = null
        get() {
            // The check field?.isActive != true covers both null and a scope whose job was
            // cancelled or completed. The new SupervisorJob keeps one failing child from
            // cancelling its siblings or the scope.
            if (field == null || field?.isActive != true) {
                _defaultJob = null
                field = null
                _defaultJob = SupervisorJob()
                field =
                    CoroutineScope(Dispatchers.Default + _defaultJob!!)
            }
            return field
        }
    private val defaultLock = object {}
    /* Have Default, Main and IO, always present when required*/
    val defaultCoroutineScope: CoroutineScope
        get() = synchronized(defaultLock) {
            // The private getter never yields null, so !! only narrows the type. Holding
            // defaultLock makes the check and the rebuild one step, so two threads cannot each
            // create a scope.
            _defaultCoroutineScope!!
        }

    private var _mainCoroutineScope: CoroutineScope? = null
        get() {
            if (field == null || field?.isActive != true) {
                _mainJob = null
                field = null
                _mainJob = SupervisorJob()
                field = CoroutineScope(Dispatchers.Main + _mainJob!!)
            }
            return field
        }
    private val mainLock = object {}
    protected val mainCoroutineScope
        get() = synchronized(mainLock) {
            _mainCoroutineScope!!
        }

    private var _ioCoroutineScope: CoroutineScope? = null
        get() {
            if (field == null || field?.isActive != true) {
                _ioJob = null
                field = null
                _ioJob = SupervisorJob()
                field = CoroutineScope(Dispatchers.IO + _ioJob!!)
            }
            return field
        }
    private val ioLock = object {}
    val ioCoroutineScope
        get() = synchronized(ioLock) {
            _ioCoroutineScope!!
        }

    private var _defaultJob: Job? = null
    private var _mainJob: Job? = null
    private var _ioJob: Job? = null

    /**
     * A new handler is built on every read, and it ignores any uncaught exception of a coroutine
     * launched with it.
     */
    protected val defExpHandler: CoroutineExceptionHandler
        get() = CoroutineExceptionHandler { _, _ -> }

    protected fun cancelDefaultScope() {
        _defaultJob?.cancelCoroutine()
        _defaultJob = null
        _defaultCoroutineScope.cancelScope()
        _defaultCoroutineScope = null
    }

    protected fun cancelMainScope() {
        _mainJob?.cancelCoroutine()
        _mainJob = null
        _mainCoroutineScope.cancelScope()
        _mainCoroutineScope = null
    }

    protected fun cancelIOScope() {
        _ioJob.cancelCoroutine()
        _ioJob = null
        _ioCoroutineScope.cancelScope()
        _ioCoroutineScope = null
    }

    protected fun cancelScopes() {
        cancelDefaultScope()
        cancelMainScope()
        cancelIOScope()
    }

    fun runOnMainScope(task: () -> Unit) =
        mainCoroutineScope.launch(CoroutineExceptionHandler { _, _ -> }) {
            task()
        }
}
