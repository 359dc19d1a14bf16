/*
 * Stand-in for the drone maker's MediaManager (dji.v5.manager.datacenter.media), which lists and
 * deletes the files on the aircraft's card through native code: here the card is the Aircraft
 * state's media files. A pull lists them all (newest index last) and the list state becomes
 * UP_TO_DATE; with no aircraft connected, enabling and pulling fail (DISCONNECTED).
 */
package com.dorsalix.stubs.drone

import dji.v5.common.callback.CommonCallbacks
import dji.v5.common.error.DJICommonError
import dji.v5.manager.datacenter.media.MediaFile
import dji.v5.manager.datacenter.media.MediaFileListData
import dji.v5.manager.datacenter.media.MediaFileListState
import dji.v5.manager.datacenter.media.MediaFileListStateListener
import dji.v5.manager.datacenter.media.MediaManager
import dji.v5.manager.datacenter.media.PullMediaFileListParam
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(MediaManager::class, isInAndroidSdk = false)
class ShadowMediaManager {
    private val stateListeners = ArrayList<MediaFileListStateListener>()
    private var state = MediaFileListState.IDLE
    private val listData = MediaFileListData()

    private fun disconnected() = DJICommonError.FACTORY.build(DJICommonError.DISCONNECTED)

    private fun setState(value: MediaFileListState) {
        state = value
        stateListeners.toList().forEach { it.onUpdate(value) }
    }

    @Implementation
    fun enable(callback: CommonCallbacks.CompletionCallback?) =
        if (Aircraft.connected) callback?.onSuccess() else callback?.onFailure(disconnected())

    @Implementation
    fun disable(callback: CommonCallbacks.CompletionCallback?) {
        setState(MediaFileListState.IDLE)
        callback?.onSuccess()
    }

    @Implementation
    fun pullMediaFileListFromCamera(param: PullMediaFileListParam?, callback: CommonCallbacks.CompletionCallback?) {
        if (!Aircraft.connected) return callback?.onFailure(disconnected()) ?: Unit
        setState(MediaFileListState.UPDATING)
        listData.data = Aircraft.media()
        setState(MediaFileListState.UP_TO_DATE)
        callback?.onSuccess()
    }

    /**
     * This stub's pull finishes before it returns, so there is never a pull to stop and this does
     * nothing. In the SDK, this call stops a pull that is still under way.
     */
    @Implementation
    fun stopPullMediaFileListFromCamera() = Unit

    @Implementation
    fun getMediaFileListData(): MediaFileListData = listData

    @Implementation
    fun getMediaFileListState(): MediaFileListState = state

    @Implementation
    fun addMediaFileListStateListener(listener: MediaFileListStateListener) {
        stateListeners += listener
    }

    @Implementation
    fun removeMediaFileListStateListener(listener: MediaFileListStateListener) {
        stateListeners -= listener
    }

    @Implementation
    fun removeAllMediaFileListStateListener() = stateListeners.clear()

    @Implementation
    fun deleteMediaFiles(files: List<MediaFile>, callback: CommonCallbacks.CompletionCallback?) {
        if (!Aircraft.connected) return callback?.onFailure(disconnected()) ?: Unit
        Aircraft.deleteMedia(files)
        listData.data = Aircraft.media()
        callback?.onSuccess()
    }
}
