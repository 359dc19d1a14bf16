/*
 * Wraps the DJI SDK v5 key extension functions so callers pass a key info, plus an optional
 * component index, component type or camera lens, and get plain Kotlin callbacks. Each call builds
 * the key from the key info and then reads, writes, listens or runs an action on it. Listeners are
 * tied to a holder that defaults to this manager, and cancelListen removes them by that same
 * holder. Callback results are flattened: set and the parameterless action report null on success
 * or an error description, while parameterised actions report true or false.
 */
package com.dorsalix.icarus.feature_dji_sdk_v5.manager

import com.dorsalix.icarus.core_common.BaseManager

import dji.sdk.keyvalue.key.DJIActionKeyInfo
import dji.sdk.keyvalue.key.DJIKeyInfo
import dji.sdk.keyvalue.value.common.CameraLensType
import dji.sdk.keyvalue.value.common.ComponentIndexType
import dji.v5.et.action
import dji.v5.et.cancelListen
import dji.v5.et.create
import dji.v5.et.createCamera
import dji.v5.et.get
import dji.v5.et.listen
import dji.v5.et.set
import dji.v5.manager.KeyManager

class DJIKeyManager : BaseManager() {

    /**
     * A null holder falls back to this manager, so listeners added without a holder are removed
     * only by a cancel that uses the default holder.
     */
    fun <T> listen(key: DJIKeyInfo<T>, holder: Any? = null, onChange: (T?) -> Unit) {
        key.create().listen(holder ?: this) {
            onChange(it)
        }
    }

    fun <T> listen(
        key: DJIKeyInfo<T>,
        componentIndex: Int,
        holder: Any? = null,
        onChange: (T?) -> Unit
    ) {
        key.create(componentIndex).listen(holder ?: this) {
            onChange(it)
        }
    }

    fun <T> listen(
        key: DJIKeyInfo<T>,
        componentIndexType: ComponentIndexType,
        holder: Any? = null,
        onChange: (T?) -> Unit
    ) {
        key.create(componentIndexType).listen(holder ?: this) {
            onChange(it)
        }
    }

    /**
     * The lens type goes into the key through createCamera, so listeners on different lenses of
     * one camera are separate keys.
     */
    fun <T> listen(
        key: DJIKeyInfo<T>,
        componentIndexType: ComponentIndexType,
        cameraType: CameraLensType,
        holder: Any? = null,
        onChange: (T?) -> Unit
    ) {
        key.createCamera(componentIndexType, cameraType)
            .listen(holder ?: this) {
                onChange(it)
            }
    }

    /**
     * The key is rebuilt with plain create(), so this removes only the holder's listener on the
     * unindexed key, such as one from the first listen overload.
     */
    fun <T> cancelListen(djiKeyInfo: DJIKeyInfo<T>, holder: Any = this) {
        djiKeyInfo.create().cancelListen(holder)
    }

    /**
     * Goes through the SDK KeyManager singleton and removes the holder's listeners on every key,
     * not just one.
     */
    fun cancelListen(holder: Any = this) {
        KeyManager.getInstance().cancelListen(holder)
    }

    fun <T> cancelListen(djiKeyInfo: DJIKeyInfo<T>, componentIndex: Int, holder: Any = this) {
        djiKeyInfo.create(componentIndex).cancelListen(holder)
    }

    /**
     * Asynchronous. A failed read also calls back with null, so the caller cannot tell failure
     * apart from a null value.
     */
    fun <T> get(djiKeyInfo: DJIKeyInfo<T>, callback: ((T?) -> Unit)) {
        djiKeyInfo.create().get({
            callback(it)
        }, {
            callback(null)
        })
    }

    fun <T> get(djiKeyInfo: DJIKeyInfo<T>): T? =
        djiKeyInfo.create().get()

    fun <T> get(
        djiKeyInfo: DJIKeyInfo<T>,
        componentIndexType: ComponentIndexType,
        cameraLensType: CameraLensType
    ): T? =
        djiKeyInfo.createCamera(componentIndexType, cameraLensType).get()

    fun <T> get(djiKeyInfo: DJIKeyInfo<T>, componentIndexType: ComponentIndexType): T? =
        djiKeyInfo.createCamera(componentIndexType).get()

    fun <T> get(
        djiKeyInfo: DJIKeyInfo<T>,
        componentIndexType: ComponentIndexType,
        cameraLensType: CameraLensType,
        callback: ((T?) -> Unit)? = null
    ) {
        djiKeyInfo.createCamera(componentIndexType, cameraLensType).get(callback)
    }

    /**
     * A null callback argument means success, and a non-null one is the SDK error's description.
     */
    fun <T> set(djiKeyInfo: DJIKeyInfo<T>, param: T, callback: ((String?) -> Unit)? = null) {
        djiKeyInfo.create().set(param, {
            callback?.invoke(null)
        }, {
            callback?.invoke(it.description())
        })
    }

    fun <T> set(
        djiKeyInfo: DJIKeyInfo<T>,
        componentIndexType: ComponentIndexType,
        param: T,
        callback: ((String?) -> Unit)? = null
    ) {
        djiKeyInfo.create(componentIndexType).set(param, {
            callback?.invoke(null)
        }, {
            callback?.invoke(it.description())
        })
    }

    fun <T> set(
        djiKeyInfo: DJIKeyInfo<T>,
        componentIndexType: ComponentIndexType,
        cameraLensType: CameraLensType,
        param: T,
        callback: ((String?) -> Unit)? = null
    ) {
        djiKeyInfo.createCamera(componentIndexType, cameraLensType)
            .set(param, {
                callback?.invoke(null)
            }, {
                callback?.invoke(it.description())
            })
    }

    /**
     * Any result value of type R is discarded, and only success (null) or the error description
     * reaches the callback.
     */
    fun <T, R> action(djiKeyInfo: DJIActionKeyInfo<T, R>, callback: ((String?) -> Unit)? = null) {
        djiKeyInfo.create().action({
            callback?.invoke(null)
        }, {
            callback?.invoke(it.description())
        })
    }

    /**
     * Unlike the parameterless action, this reports only true or false, and both the error
     * description and the R result are dropped.
     */
    fun <T, R> action(
        djiKeyInfo: DJIActionKeyInfo<T, R>,
        param: T,
        callback: ((Boolean?) -> Unit)? = null
    ) {
        djiKeyInfo.create().action(param, {
            callback?.invoke(true)
        }, {
            callback?.invoke(false)
        })
    }

    fun <T, R> action(
        djiKeyInfo: DJIActionKeyInfo<T, R>,
        param: T,
        componentIndexType: ComponentIndexType,
        callback: ((Boolean?) -> Unit)? = null
    ) {
        djiKeyInfo.create(componentIndexType).action(param, {
            callback?.invoke(true)
        }, {
            callback?.invoke(false)
        })
    }
}
