/*
 * Wraps the SDK's key-value calls (listen, cancel, get, set, action) in overloads that build the
 * key from its key info, optionally scoped by a component index, a component index type or a
 * camera lens type. Each listener is registered under a holder, which defaults to this wrapper. A
 * listener must be cancelled with the same holder it was registered under. Results come back
 * through callbacks: set and the first action overload report null on success and an error
 * description on failure. The second action overload reports a Boolean instead.
 */
package com.dorsalix.icarus.sdk_dji_v5_impl

import dji.sdk.keyvalue.key.DJIActionKeyInfo
import dji.sdk.keyvalue.key.DJIKeyInfo
import dji.sdk.keyvalue.value.common.CameraLensType
import dji.sdk.keyvalue.value.common.ComponentIndexType
import dji.v5.et.action
import dji.v5.et.create
import dji.v5.et.createCamera
import dji.v5.et.get
import dji.v5.et.listen
import dji.v5.et.set
import dji.v5.manager.KeyManager

class V5KeyManager {

    /**
     * A null holder falls back to this instance, so listeners added without a holder are removed
     * by cancelListen() with its default argument.
     */
    fun <T> listen(djiKeyInfo: DJIKeyInfo<T>, holder: Any? = null, onChange: (T) -> Unit) {
        // The SDK delivers the new value untyped, so it is cast to T before onChange runs; a value
        // of another type would fail at that cast.
        djiKeyInfo.create().listen(holder ?: this) { newValue ->
            @Suppress("UNCHECKED_CAST")
            onChange(newValue as T)
        }
    }

    fun <T> listen(
        djiKeyInfo: DJIKeyInfo<T>,
        componentIndex: Int,
        holder: Any? = null,
        onChange: (T) -> Unit,
    ) {
        djiKeyInfo.create(componentIndex).listen(holder ?: this) { newValue ->
            @Suppress("UNCHECKED_CAST")
            onChange(newValue as T)
        }
    }

    fun <T> listen(
        djiKeyInfo: DJIKeyInfo<T>,
        componentIndexType: ComponentIndexType,
        holder: Any? = null,
        onChange: (T) -> Unit,
    ) {
        djiKeyInfo.create(componentIndexType).listen(holder ?: this) { newValue ->
            @Suppress("UNCHECKED_CAST")
            onChange(newValue as T)
        }
    }

    fun <T> listen(
        djiKeyInfo: DJIKeyInfo<T>,
        componentIndexType: ComponentIndexType,
        cameraType: CameraLensType,
        holder: Any? = null,
        onChange: (T) -> Unit,
    ) {
        // The key is scoped to both the component and the lens, so this listener only fires for
        // that lens's value.
        djiKeyInfo.createCamera(componentIndexType, cameraType).listen(holder ?: this) { newValue ->
            @Suppress("UNCHECKED_CAST")
            onChange(newValue as T)
        }
    }

    /**
     * The key is rebuilt with create() and no index or lens, and is cancelled under the given
     * holder.
     */
    fun <T> cancelListen(djiKeyInfo: DJIKeyInfo<T>, holder: Any = this) {
        KeyManager.getInstance().cancelListen(djiKeyInfo.create(), holder)
    }

    /**
     * Drops the listeners registered under this holder, whatever their keys.
     */
    fun cancelListen(holder: Any = this) {
        KeyManager.getInstance().cancelListen(holder)
    }

    fun <T> get(djiKeyInfo: DJIKeyInfo<T>, callback: (param: T?) -> Unit) {
        // The failure lambda also calls callback(null), so a null result can mean a failed read as
        // well as an absent value.
        return djiKeyInfo.create().get({ callback(it) }, { callback(null) })
    }

    fun <T> get(djiKeyInfo: DJIKeyInfo<T>): T? {
        // Reads the value synchronously; the result may be null.
        return djiKeyInfo.create().get()
    }

    fun <T> get(
        djiKeyInfo: DJIKeyInfo<T>,
        componentIndexType: ComponentIndexType,
        cameraLensType: CameraLensType,
    ): T? {
        return djiKeyInfo.createCamera(componentIndexType, cameraLensType).get()
    }

    fun <T> get(djiKeyInfo: DJIKeyInfo<T>, componentIndexType: ComponentIndexType): T? {
        return djiKeyInfo.createCamera(componentIndexType).get()
    }

    fun <T> get(
        djiKeyInfo: DJIKeyInfo<T>,
        componentIndexType: ComponentIndexType,
        cameraLensType: CameraLensType,
        callback: ((T?) -> Unit)? = null
    ) {
        // The callback is handed to the SDK unchanged and may be null.
        djiKeyInfo.createCamera(componentIndexType, cameraLensType).get(callback)
    }

    fun <T> set(djiKeyInfo: DJIKeyInfo<T>, param: T, callback: ((String?) -> Unit)? = null) {
        // On success the callback gets null; on failure it gets the error's description, so a
        // non-null string means failure.
        djiKeyInfo.create().set(param, { callback?.invoke(null) }) {
            callback?.invoke(it.description())
        }
    }

    fun <T> set(
        djiKeyInfo: DJIKeyInfo<T>,
        componentIndexType: ComponentIndexType,
        param: T,
        callback: ((String?) -> Unit)? = null
    ) {
        djiKeyInfo.create(componentIndexType).set(param, { callback?.invoke(null) }) {
            callback?.invoke(it.description())
        }
    }

    fun <T> set(
        djiKeyInfo: DJIKeyInfo<T>,
        componentIndexType: ComponentIndexType,
        cameraLensType: CameraLensType,
        param: T,
        callback: ((String?) -> Unit)? = null
    ) {
        djiKeyInfo.createCamera(componentIndexType, cameraLensType).set(param, {
            callback?.invoke(null)
        }, {
            callback?.invoke(it.description())
        })
    }

    fun <T, R> action(djiKeyInfo: DJIActionKeyInfo<T, R>, callback: ((String?) -> Unit)? = null) {
        // Unlike the overload below, failure here is reported as the error's description rather
        // than a flag.
        djiKeyInfo.create().action({ callback?.invoke(null) }) {
            callback?.invoke(it.description())
        }
    }

    fun <T, R> action(djiKeyInfo: DJIActionKeyInfo<T, R>, param: T, callback: ((Boolean) -> Unit)? = null) {
        // Runs the action with param and reports true on success and false on failure, without any
        // error detail.
        djiKeyInfo.create().action(param, {
            callback?.invoke(true)
        }) {
            callback?.invoke(false)
        }
    }
}
