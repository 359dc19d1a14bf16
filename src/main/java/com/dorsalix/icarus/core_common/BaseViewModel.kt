/*
 * Gives an Android ViewModel the same lazily rebuilt Default, Main and IO scopes and shared Gson
 * as the manager base. Each protected scope getter locks its own monitor and reads a private
 * property. That property makes a new scope with a fresh SupervisorJob when none exists or the
 * current one is inactive. onCleared cancels all three scopes, and each cancel method nulls its
 * property so any later read builds a new scope. Unlike the manager, these cancel methods reach
 * the job only through the scope.
 */
package com.dorsalix.icarus.core_common

import androidx.lifecycle.ViewModel
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

open class BaseViewModel : ViewModel() {
    val gson by lazy {
        Gson()
    }

    /////////////////////////////////////////////////////////////////////////////////////
    // COROUTINE SCOPING RELATED
    ////////////////////////////////////////////////////////////////////////////////////

    // Recreated with a fresh supervisor job whenever missing or no longer active
    private var _defaultCoroutineScope: CoroutineScope? = null
        get() {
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
    protected val defaultCoroutineScope: CoroutineScope
        get() = synchronized(defaultLock) {
            _defaultCoroutineScope!!
        }

    private var _mainCoroutineScope: CoroutineScope? = null
        get() {
            // A null or inactive scope is replaced here. For example, after cancelMainScope sets
            // this property to null, the next mainCoroutineScope read creates a new
            // Dispatchers.Main scope.
            if (field == null || field?.isActive != true) {
                _mainJob = null
                field = null
                _mainJob = SupervisorJob()
                field = CoroutineScope(Dispatchers.Main + _mainJob!!)
            }
            return field
        }
    private val mainLock = object {}
    protected val mainCoroutineScope get() = synchronized(mainLock) {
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
    protected val ioCoroutineScope get() = synchronized(ioLock) {
        _ioCoroutineScope!!
    }

    private var _defaultJob: Job? = null
    private var _mainJob: Job? = null
    private var _ioJob: Job? = null

    override fun onCleared() {
        // Calls cancelScopes before the base cleanup runs. Afterwards each scope property stays
        // null until it is read again.
        cancelScopes()
        super.onCleared()
    }

    protected fun cancelDefaultScope() {
        _defaultCoroutineScope.cancelScope()
        _defaultCoroutineScope = null
    }

    protected fun cancelMainScope() {
        _mainCoroutineScope.cancelScope()
        _mainCoroutineScope = null
    }

    protected fun cancelIOScope() {
        _ioCoroutineScope.cancelScope()
        _ioCoroutineScope = null
    }

    protected fun cancelScopes() {
        cancelDefaultScope()
        cancelMainScope()
        cancelIOScope()
    }

    /////////////////////////////////////////////////////////////////////////////////
    // Utilities
    /////////////////////////////////////////////////////////////////////////////////

    protected fun runOnMainScope(task: () -> Unit) = mainCoroutineScope.launch(CoroutineExceptionHandler { _, _ ->  }) {
        task()
    }
}
