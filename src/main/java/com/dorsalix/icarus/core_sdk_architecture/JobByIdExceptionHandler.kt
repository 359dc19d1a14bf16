/*
 * Provides a context element keyed as a CoroutineExceptionHandler whose handleException is empty,
 * so exceptions reaching it are dropped; JobByIdSafeLaunch installs it.
 */
package com.dorsalix.icarus.core_sdk_architecture

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler

class JobByIdExceptionHandler(key: CoroutineExceptionHandler.Key) :
    AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    // Failures of the launched work are deliberately ignored
    override fun handleException(context: CoroutineContext, exception: Throwable) {}
    }
