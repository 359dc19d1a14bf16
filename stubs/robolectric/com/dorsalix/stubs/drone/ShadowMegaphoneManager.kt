/*
 * Stand-in for the drone maker's MegaphoneManager (dji.v5.manager.aircraft.megaphone), which talks
 * to a megaphone payload through native code. The megaphone is the Aircraft state's megaphone: it is
 * there only where the aircraft reports a payload (PayloadKey.KeyConnection at a gimbal or extension
 * port) or an onboard computer (OnboardKey.KeyConnection) connected; with none, every call fails
 * (MEGAPHONE_DISCONNECT). A pushed text (TTS) or audio file is sent to it in 1 KB chunks, one each
 * 100 ms, each reported as upload progress; it plays what it holds until stopped. Volume, play mode, work mode,
 * status and position are plain data, and the info listeners hear each change. Real-time
 * transmission (the phone's microphone) is not stood in for.
 */
package com.dorsalix.stubs.drone

import dji.sdk.keyvalue.key.OnboardKey
import dji.sdk.keyvalue.key.PayloadKey
import dji.sdk.keyvalue.value.common.ComponentIndexType
import dji.v5.common.callback.CommonCallbacks
import dji.v5.common.error.DJIMegaphoneError
import dji.v5.manager.aircraft.megaphone.FileInfo
import dji.v5.manager.aircraft.megaphone.MegaphoneIndex
import dji.v5.manager.aircraft.megaphone.MegaphoneInfo
import dji.v5.manager.aircraft.megaphone.MegaphoneInfoListener
import dji.v5.manager.aircraft.megaphone.MegaphoneManager
import dji.v5.manager.aircraft.megaphone.MegaphoneStatus
import dji.v5.manager.aircraft.megaphone.PlayMode
import dji.v5.manager.aircraft.megaphone.UploadType
import dji.v5.manager.aircraft.megaphone.WorkMode
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.concurrent.thread
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/** The megaphone payload's own state; its info listeners hear each change of volume, modes or status. */
class Megaphone {
    val listeners = CopyOnWriteArrayList<MegaphoneInfoListener>()
    var volume = 50
        set(value) { field = value; changed() }
    var playMode = PlayMode.SINGLE
        set(value) { field = value; changed() }
    var workMode = WorkMode.VOICE
        set(value) { field = value; changed() }
    @Volatile var status = MegaphoneStatus.IDLE
        set(value) { field = value; changed() }
    /** The position chosen with setMegaphoneIndex (UNKNOWN: the first one where a megaphone is). */
    var index = MegaphoneIndex.UNKNOWN
    /** What it plays: the bytes of the last text or audio file pushed to it. */
    @Volatile var sound: ByteArray? = null
    /** Set to stop the transfer under way. */
    @Volatile var cancelled = false

    fun changed() = info().let { info -> listeners.forEach { it.onUpdateMegaphoneInfo(info) } }

    /** MegaphoneInfo is built by a Builder the SDK's jar does not hold: its fields are filled in directly. */
    fun info(): MegaphoneInfo {
        val unsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe").apply { isAccessible = true }.get(null)
        val info = unsafe.javaClass.getMethod("allocateInstance", Class::class.java).invoke(unsafe, MegaphoneInfo::class.java) as MegaphoneInfo
        mapOf("volume" to volume, "workMode" to workMode, "playMode" to playMode, "status" to status).forEach { (name, value) ->
            MegaphoneInfo::class.java.getDeclaredField(name).apply { isAccessible = true }.set(info, value)
        }
        return info
    }
}

@Implements(MegaphoneManager::class, isInAndroidSdk = false)
class ShadowMegaphoneManager {
    private val megaphone get() = Aircraft.megaphone

    /** Whether the aircraft reports a payload (or an onboard computer) connected at [index]. */
    private fun present(index: MegaphoneIndex): Boolean = Aircraft.connected && when (index) {
        MegaphoneIndex.UNKNOWN -> false
        MegaphoneIndex.OSDK -> Aircraft.get(OnboardKey.KeyConnection) == true
        MegaphoneIndex.PORTSIDE -> Aircraft.get(PayloadKey.KeyConnection, ComponentIndexType.LEFT_OR_MAIN.value()) == true
        MegaphoneIndex.STARBOARD -> Aircraft.get(PayloadKey.KeyConnection, ComponentIndexType.RIGHT.value()) == true
        MegaphoneIndex.UPSIDE -> Aircraft.get(PayloadKey.KeyConnection, ComponentIndexType.UP.value()) == true
        else -> Aircraft.get(PayloadKey.KeyConnection, ComponentIndexType.valueOf(index.name).value()) == true
    }

    private fun position(): MegaphoneIndex? =
        megaphone.index.takeIf(::present) ?: MegaphoneIndex.values().firstOrNull(::present)

    private fun error(code: String) = DJIMegaphoneError.FACTORY.build(code)

    /** Does [change] on a present megaphone when [valid], else tells the callback why not. */
    private fun command(callback: CommonCallbacks.CompletionCallback?, valid: Boolean = true, change: () -> Unit) = when {
        position() == null -> callback?.onFailure(error(DJIMegaphoneError.MEGAPHONE_DISCONNECT))
        !valid -> callback?.onFailure(error(DJIMegaphoneError.INVALID_PARAM))
        else -> {
            change()
            callback?.onSuccess()
        }
    }

    private fun <T> read(callback: CommonCallbacks.CompletionCallbackWithParam<T>?, value: () -> T) {
        if (position() == null) callback?.onFailure(error(DJIMegaphoneError.MEGAPHONE_DISCONNECT)) else callback?.onSuccess(value())
    }

    @Implementation
    fun setVolume(volume: Int, callback: CommonCallbacks.CompletionCallback?) = command(callback, volume in 0..100) { megaphone.volume = volume }

    @Implementation
    fun getVolume(callback: CommonCallbacks.CompletionCallbackWithParam<Int>?) = read(callback) { megaphone.volume }

    @Implementation
    fun setPlayMode(mode: PlayMode, callback: CommonCallbacks.CompletionCallback?) = command(callback, mode != PlayMode.UNKNOWN) { megaphone.playMode = mode }

    @Implementation
    fun getPlayMode(callback: CommonCallbacks.CompletionCallbackWithParam<PlayMode>?) = read(callback) { megaphone.playMode }

    @Implementation
    fun setWorkMode(mode: WorkMode, callback: CommonCallbacks.CompletionCallback?) = command(callback, mode != WorkMode.UNKNOWN) { megaphone.workMode = mode }

    @Implementation
    fun getWorkMode(callback: CommonCallbacks.CompletionCallbackWithParam<WorkMode>?) = read(callback) { megaphone.workMode }

    @Implementation
    fun getStatus(callback: CommonCallbacks.CompletionCallbackWithParam<MegaphoneStatus>?) = read(callback) { megaphone.status }

    @Implementation
    fun setMegaphoneIndex(index: MegaphoneIndex, callback: CommonCallbacks.CompletionCallback?) = command(callback, present(index)) { megaphone.index = index }

    @Implementation
    fun getMegaphoneIndex(callback: CommonCallbacks.CompletionCallbackWithParam<MegaphoneIndex>?) = read(callback) { position()!! }

    /**
     * Sends the text's or file's bytes to the megaphone in chunks on a thread of its own, as a link
     * to a payload takes time, reporting the share sent after each chunk.
     */
    @Implementation
    fun startPushingFileToMegaphone(info: FileInfo, callback: CommonCallbacks.CompletionCallbackWithProgress<Int>?) {
        val megaphone = megaphone
        val bytes = if (info.uploadType == UploadType.TTS_DATA) info.data else info.file?.takeIf { it.isFile }?.readBytes()
        when {
            position() == null -> callback?.onFailure(error(DJIMegaphoneError.MEGAPHONE_DISCONNECT))
            megaphone.status == MegaphoneStatus.IN_TRANSMISSION -> callback?.onFailure(error(DJIMegaphoneError.CANNOT_START_TRANSFER_WHILE_IN_TRANSMISSION))
            bytes == null || bytes.isEmpty() -> callback?.onFailure(error(DJIMegaphoneError.INVALID_PARAM))
            else -> {
                megaphone.cancelled = false
                megaphone.status = MegaphoneStatus.IN_TRANSMISSION
                thread(name = "megaphone-upload") { transfer(megaphone, info.uploadType == UploadType.TTS_DATA, bytes, callback) }
            }
        }
    }

    private fun transfer(megaphone: Megaphone, text: Boolean, bytes: ByteArray, callback: CommonCallbacks.CompletionCallbackWithProgress<Int>?) {
        val sound = ByteArray(bytes.size)
        var sent = 0
        while (sent < bytes.size) {
            Thread.sleep(CHUNK_MILLIS)
            if (megaphone.cancelled || position() == null) {
                megaphone.status = MegaphoneStatus.IDLE
                return callback?.onFailure(error(DJIMegaphoneError.ABORTED)) ?: Unit
            }
            val chunk = minOf(CHUNK, bytes.size - sent)
            System.arraycopy(bytes, sent, sound, sent, chunk)
            sent += chunk
            callback?.onProgressUpdate(sent * 100 / bytes.size)
        }
        megaphone.sound = sound
        // a text is turned into speech on the megaphone
        if (text) megaphone.status = MegaphoneStatus.TTS_IN_CONVERSION
        megaphone.status = MegaphoneStatus.IDLE
        callback?.onSuccess()
    }

    /** Stops a transfer under way: it ends as aborted. */
    @Implementation
    fun cancelPushingFileToMegaphone(callback: CommonCallbacks.CompletionCallback?) = command(callback) { megaphone.cancelled = true }

    @Implementation
    fun startPlay(callback: CommonCallbacks.CompletionCallback?) = command(callback, megaphone.sound != null) { megaphone.status = MegaphoneStatus.PLAYING }

    @Implementation
    fun stopPlay(callback: CommonCallbacks.CompletionCallback?) = command(callback) { megaphone.status = MegaphoneStatus.IDLE }

    /** The listener hears the megaphone's info at once when there is one, then each change. */
    @Implementation
    fun addMegaphoneInfoListener(listener: MegaphoneInfoListener) {
        megaphone.listeners += listener
        if (position() != null) listener.onUpdateMegaphoneInfo(megaphone.info())
    }

    @Implementation
    fun removeMegaphoneInfoListener(listener: MegaphoneInfoListener) {
        megaphone.listeners -= listener
    }

    private companion object {
        const val CHUNK = 1024
        const val CHUNK_MILLIS = 100L
    }
}
