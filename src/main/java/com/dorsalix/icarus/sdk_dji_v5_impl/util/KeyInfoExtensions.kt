package com.dorsalix.icarus.sdk_dji_v5_impl.util

import dji.sdk.keyvalue.key.DJIActionKeyInfo
import dji.sdk.keyvalue.key.DJIKeyInfo
import dji.sdk.keyvalue.key.KeyTools
import dji.sdk.keyvalue.value.common.CameraLensType
import dji.sdk.keyvalue.value.common.ComponentIndexType
import dji.v5.common.callback.CommonCallbacks
import dji.v5.common.error.IDJIError
import dji.v5.manager.KeyManager
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Key-value shortcuts over KeyManager. A key without a camera targets the default component; the
 * callbacks get a null error on success.
 */
const val DEFAULT_PULL_TIMEOUT_MS = 3_000L

private fun keyManager(): KeyManager = KeyManager.getInstance()

private fun <T> paramCallback(callback: (T?, IDJIError?) -> Unit) =
    object : CommonCallbacks.CompletionCallbackWithParam<T> {
        override fun onSuccess(value: T) = callback(value, null)
        override fun onFailure(error: IDJIError) = callback(null, error)
    }

/** Synchronous read of the cached value, null when the aircraft has not reported it. */
fun <T> DJIKeyInfo<T>.get(): T? = keyManager().getValue(KeyTools.createKey(this))

fun <T> DJIKeyInfo<T>.get(camera: ComponentIndexType, callback: (T?, IDJIError?) -> Unit) =
    keyManager().getValue(KeyTools.createKey(this, camera), paramCallback(callback))

fun <T> DJIKeyInfo<T>.set(value: T, callback: ((IDJIError?) -> Unit)? = null) =
    keyManager().setValue(KeyTools.createKey(this), value, V5CompletionCallback { callback?.invoke(it) })

fun <T> DJIKeyInfo<T>.set(camera: ComponentIndexType, value: T, callback: ((IDJIError?) -> Unit)? = null) =
    keyManager().setValue(KeyTools.createKey(this, camera), value, V5CompletionCallback { callback?.invoke(it) })

fun <T> DJIKeyInfo<T>.getCamera(camera: ComponentIndexType, lens: CameraLensType): T? =
    keyManager().getValue(KeyTools.createCameraKey(this, camera, lens))

fun <T> DJIKeyInfo<T>.getCamera(
    camera: ComponentIndexType,
    lens: CameraLensType,
    callback: (T?, IDJIError?) -> Unit,
) = keyManager().getValue(KeyTools.createCameraKey(this, camera, lens), paramCallback(callback))

fun <T> DJIKeyInfo<T>.setCamera(
    camera: ComponentIndexType,
    lens: CameraLensType,
    value: T,
    callback: ((IDJIError?) -> Unit)? = null,
) = keyManager().setValue(
    KeyTools.createCameraKey(this, camera, lens),
    value,
    V5CompletionCallback { callback?.invoke(it) },
)

fun <P, R> DJIActionKeyInfo<P, R>.action(callback: (IDJIError?) -> Unit) =
    keyManager().performAction(KeyTools.createKey(this), paramCallback<R> { _, e -> callback(e) })

fun <P, R> DJIActionKeyInfo<P, R>.action(param: P, callback: (IDJIError?) -> Unit) =
    keyManager().performAction(KeyTools.createKey(this), param, paramCallback<R> { _, e -> callback(e) })

fun <P, R> DJIActionKeyInfo<P, R>.action(param: P, camera: ComponentIndexType, callback: (IDJIError?) -> Unit) =
    keyManager().performAction(KeyTools.createKey(this, camera), param, paramCallback<R> { _, e -> callback(e) })

/**
 * Asks the aircraft for the value of this key on [camera] (and [lens], when given). A failure or
 * no answer within [timeoutMs] gives a failed Result holding a DJIKeyReadException.
 */
suspend fun <T> DJIKeyInfo<T>.pullCamera(
    camera: ComponentIndexType,
    lens: CameraLensType? = null,
    timeoutMs: Long = DEFAULT_PULL_TIMEOUT_MS,
): Result<T?> {
    val key = if (lens == null) KeyTools.createKey(this, camera) else KeyTools.createCameraKey(this, camera, lens)
    return withTimeoutOrNull(timeoutMs) {
        suspendCancellableCoroutine { continuation ->
            keyManager().getValue(key, paramCallback<T> { value, error ->
                if (!continuation.isActive) return@paramCallback
                continuation.resume(
                    if (error == null) Result.success(value) else Result.failure(DJIKeyReadException(error))
                )
            })
        }
    } ?: Result.failure(DJIKeyReadException())
}
