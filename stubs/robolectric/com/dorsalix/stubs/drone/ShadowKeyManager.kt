/*
 * Stand-in for the drone maker's KeyManager (dji.v5.manager.KeyManager), whose work is native code
 * talking to the aircraft: values are read from, set on and listened to in the plain Aircraft state,
 * and actions are performed by it. With no aircraft connected, reads of a value and actions fail as
 * the SDK's do (DISCONNECTED); a value the aircraft has not reported fails to read. Callbacks are
 * called at once, on the caller's thread.
 */
package com.dorsalix.stubs.drone

import dji.sdk.keyvalue.key.DJIKey
import dji.v5.common.callback.CommonCallbacks
import dji.v5.common.error.DJICommonError
import dji.v5.manager.KeyManager
import dji.v5.utils.common.ContextUtil
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.Resetter

@Implements(KeyManager::class, isInAndroidSdk = false)
class ShadowKeyManager {

    @Implementation
    fun <R> getValue(key: DJIKey<R>): R? = Aircraft.get(key.keyInfo, key.componentIndex)

    @Implementation
    fun <R> getValue(key: DJIKey<R>, default: R): R = if (Aircraft.has(key.keyInfo, key.componentIndex)) Aircraft.get(key.keyInfo, key.componentIndex) ?: default else default

    @Implementation
    fun <R> getValue(key: DJIKey<R>, callback: CommonCallbacks.CompletionCallbackWithParam<R>?) {
        when {
            !Aircraft.connected -> callback?.onFailure(error(DJICommonError.DISCONNECTED))
            !Aircraft.has(key.keyInfo, key.componentIndex) -> callback?.onFailure(error(DJICommonError.UNSUPPORTED))
            else -> callback?.onSuccess(Aircraft.get(key.keyInfo, key.componentIndex))
        }
    }

    @Implementation
    fun <P> setValue(key: DJIKey<P>, value: P, callback: CommonCallbacks.CompletionCallback?) {
        if (!Aircraft.connected) return callback?.onFailure(error(DJICommonError.DISCONNECTED)) ?: Unit
        Aircraft.set(key.keyInfo, value, key.componentIndex)
        callback?.onSuccess()
    }

    @Implementation
    fun <R> performAction(key: DJIKey.ActionKey<*, R>, callback: CommonCallbacks.CompletionCallbackWithParam<R>?) =
        performAction(key, null, callback)

    @Implementation
    fun <P, R> performAction(key: DJIKey.ActionKey<P, R>, param: P?, callback: CommonCallbacks.CompletionCallbackWithParam<R>?) {
        if (!Aircraft.connected) return callback?.onFailure(error(DJICommonError.DISCONNECTED)) ?: Unit
        Aircraft.perform(key.keyInfo, param)
        callback?.onSuccess(null)
    }

    @Implementation
    fun <R> listen(key: DJIKey<R>, holder: Any, listener: CommonCallbacks.KeyListener<R>) = listen(key, holder, false, listener)

    @Implementation
    fun <R> listen(key: DJIKey<R>, holder: Any, getOnce: Boolean, listener: CommonCallbacks.KeyListener<R>) {
        Aircraft.listen(key, holder, listener)
        if (getOnce && Aircraft.has(key.keyInfo, key.componentIndex)) listener.onValueChange(null, Aircraft.get(key.keyInfo, key.componentIndex))
    }

    @Implementation
    fun cancelListen(key: DJIKey<*>, holder: Any) = Aircraft.cancelListen(key, holder)

    @Implementation
    fun cancelListen(key: DJIKey<*>) = Aircraft.cancelListen(key, null)

    @Implementation
    fun cancelListen(holder: Any) = Aircraft.cancelListen(null, holder)

    @Implementation
    fun <T> isKeySupported(key: DJIKey<T>): Boolean = Aircraft.connected

    // The SDK's error reads its message through the SDK's context, which SDKManager.init sets; the aircraft here
    // answers a registered SDK before that too (a run registers it before the start), so the context is the app's.
    private fun error(code: String) = DJICommonError.FACTORY.also { ContextUtil.init(RuntimeEnvironment.getApplication()) }.build(code)

    companion object {
        /** Robolectric calls this after every test: each test starts with a fresh, unconnected aircraft. */
        @Resetter
        @JvmStatic
        fun reset() = Aircraft.reset()
    }
}
