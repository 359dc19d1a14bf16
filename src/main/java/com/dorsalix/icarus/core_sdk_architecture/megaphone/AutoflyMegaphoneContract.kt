/*
 * Defines control of a megaphone: stateFlow and state expose a MegaphoneState, and suspending
 * commands for play, volume, payload index, auto-play, text-to-speech, file upload, real-time
 * recording and work mode each return a Result carrying the value or a failure.
 */
package com.dorsalix.icarus.core_sdk_architecture.megaphone

import android.net.Uri
import com.dorsalix.icarus.core_models.local.megaphone.MegaphonePayloadIndex
import com.dorsalix.icarus.core_models.local.megaphone.MegaphonePlayMode
import com.dorsalix.icarus.core_models.local.megaphone.MegaphoneState
import com.dorsalix.icarus.core_models.local.megaphone.MegaphoneStatus
import com.dorsalix.icarus.core_models.local.megaphone.MegaphoneWorkMode
import kotlinx.coroutines.flow.StateFlow

interface AutoflyMegaphoneContract {
    val stateFlow: StateFlow<MegaphoneState>
    /**
     * Plain property for reading the current state without collecting stateFlow.
     */
    val state: MegaphoneState

    fun startListening()
    fun stopListening()
    /**
     * Suspending refresh of the state, unlike the non-suspending listening and cleanup calls.
     */
    suspend fun updateState()
    fun cleanup()

    suspend fun startPlay(): Result<Unit>
    suspend fun stopPlay(): Result<Unit>
    suspend fun setPlayMode(playMode: MegaphonePlayMode): Result<Unit>
    suspend fun getPlayMode(): Result<MegaphonePlayMode>
    suspend fun setVolume(volume: Int): Result<Unit>
    suspend fun getVolume(): Result<Int>

    suspend fun setPayloadIndex(index: MegaphonePayloadIndex): Result<Unit>
    suspend fun getPayloadIndex(): Result<MegaphonePayloadIndex>

    suspend fun setAutoPlay(autoPlay: Boolean): Result<Unit>
    suspend fun getAutoPlay(): Result<Boolean>
    suspend fun pushTTS(text: String): Result<Unit>

    /**
     * Two overloads: the Uri form yields a String on success, the path form yields Unit.
     */
    suspend fun startFileUpload(fileUri: Uri): Result<String>
    suspend fun startFileUpload(filePath: String): Result<Unit>
    suspend fun stopFileUpload(): Result<Unit>

    suspend fun startRealTimeRecord(): Result<Unit>
    suspend fun stopRealTimeRecord(): Result<Unit>

    suspend fun setWorkMode(workMode: MegaphoneWorkMode): Result<Unit>
    suspend fun getWorkMode(): Result<MegaphoneWorkMode>
    suspend fun getStatus(): Result<MegaphoneStatus>
}
