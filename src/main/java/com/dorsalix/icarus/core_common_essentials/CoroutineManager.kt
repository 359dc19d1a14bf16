/*
 * Base class that gives subclasses three coroutine scopes on the Default, Main and IO dispatchers.
 * Each scope has its own SupervisorJob, so one failing child does not cancel its siblings. Each
 * scope is created lazily in its private getter and rebuilt the next time it is read after
 * cancellation. So the cancel methods stop running work but do not make later launches fail.
 * Reading and cancelling each scope are serialized by that scope's own lock, so the three scopes
 * do not contend with each other.
 */
package com.dorsalix.icarus.core_common_essentials

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

open class CoroutineManager {
    // Each scope is recreated with a fresh SupervisorJob whenever it is missing or no longer active
    private var _defaultCoroutineScope: CoroutineScope? = null
        get() {
            // A scope's isActive follows its job, so after a cancel the next read builds a new job
            // and scope. This check-and-replace is only atomic when reached through the locked
            // protected property.
            if (field == null || field?.isActive != true) {
                _defaultJob = null
                field = null
                _defaultJob = SupervisorJob()
                field = CoroutineScope(Dispatchers.Default + _defaultJob!!)
            }
            return field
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

    private val defaultLock = Any()
    private val mainLock = Any()
    private val ioLock = Any()

    private var _defaultJob: Job? = null
    private var _mainJob: Job? = null
    private var _ioJob: Job? = null

    /**
     * The backing getter never returns null, so the !! cannot fail. The lock keeps concurrent
     * reads from creating two scopes.
     */
    protected val defaultCoroutineScope: CoroutineScope
        get() = synchronized(defaultLock) { _defaultCoroutineScope!! }

    protected val mainCoroutineScope: CoroutineScope
        get() = synchronized(mainLock) { _mainCoroutineScope!! }

    protected val ioCoroutineScope: CoroutineScope
        get() = synchronized(ioLock) { _ioCoroutineScope!! }

    protected fun cancelDefaultScope() {
        synchronized(defaultLock) {
            if (_defaultJob?.isActive == true) _defaultJob?.cancel()

            _defaultJob = null
            // Cancelling the job already cancels the scope, so this check normally finds it
            // inactive. Clearing both fields lets the next read start fresh.
            if (_defaultCoroutineScope?.isActive == true) _defaultCoroutineScope?.cancel()

            _defaultCoroutineScope = null
        }
    }

    protected fun cancelMainScope() {
        synchronized(mainLock) {
            if (_mainJob?.isActive == true) _mainJob?.cancel()

            _mainJob = null
            if (_mainCoroutineScope?.isActive == true) _mainCoroutineScope?.cancel()

            _mainCoroutineScope = null
        }
    }

    protected fun cancelIOScope() {
        synchronized(ioLock) {
            if (_ioJob?.isActive == true) _ioJob?.cancel()

            _ioJob = null
            if (_ioCoroutineScope?.isActive == true) _ioCoroutineScope?.cancel()

            _ioCoroutineScope = null
        }
    }

    /**
     * Locks are taken one after another, so another thread may briefly see one scope cancelled and
     * another still active.
     */
    protected fun cancelScopes() {
        cancelDefaultScope()
        cancelMainScope()
        cancelIOScope()
    }

    /**
     * Because this uses mainCoroutineScope, the task runs on the main dispatcher, and on a fresh
     * scope if the old one was cancelled.
     */
    protected fun runOnMainScope(task: () -> Unit): Job {
        // Exceptions thrown by the task are swallowed
        return mainCoroutineScope.launch(CoroutineExceptionHandler { _, _ -> }) { task() }
    }

    /**
     * Each read creates a new handler that ignores exceptions, so coroutines launched with it fail
     * silently.
     */
    protected val defExpHandler: CoroutineExceptionHandler
        get() = CoroutineExceptionHandler { _, _ -> }
}
