/*
 * Installed in a coroutine context, it receives exceptions that no child handled and only logs
 * them as warnings under the SdkV5CameraImpl tag.
 */
package com.dorsalix.icarus.sdk_dji_v5_impl

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler

import timber.log.Timber

class CameraConfigExceptionHandler : AbstractCoroutineContextElement(CoroutineExceptionHandler),
    CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        Timber.tag("SdkV5CameraImpl").w(exception, "Camera config refresh failed")
    }
}
