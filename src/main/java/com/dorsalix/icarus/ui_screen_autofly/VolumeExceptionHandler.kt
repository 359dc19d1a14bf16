package com.dorsalix.icarus.ui_screen_autofly

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * Swallows failures of volume changes without notifying the user.
 */
class VolumeExceptionHandler :
    AbstractCoroutineContextElement(CoroutineExceptionHandler),
    CoroutineExceptionHandler {
    /**
     * Its key is CoroutineExceptionHandler, so it replaces any handler already in that context.
     */
    override fun handleException(context: CoroutineContext, exception: Throwable) = Unit
}
