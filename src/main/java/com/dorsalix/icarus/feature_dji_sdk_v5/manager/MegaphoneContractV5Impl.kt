/*
 * Connects the app's megaphone contract to the DJI MSDK v5 MegaphoneManager and publishes one
 * MegaphoneState through a StateFlow. startListening feeds that state from several sources: the
 * SDK info listener, connection keys for each payload port and the onboard SDK, and the stored
 * auto-play flag. Each SDK callback call is turned into a suspend function that returns a Result,
 * and updateState runs several of these reads together to refresh the state. Real-time speech runs
 * as a pipeline: microphone capture goes to an Opus encoder, then to a single handler thread that
 * writes the local files and sends chunks to the megaphone, and stopRealTimeRecord tears this down
 * before it sends the end-of-data marker. File pushes remember the last pushed path so the same
 * file is not sent twice, and real-time recording and TTS both clear that memory.
 */
package com.dorsalix.icarus.feature_dji_sdk_v5.manager

import android.annotation.SuppressLint
import android.app.Application
import android.net.Uri
import android.os.Handler
import android.os.HandlerThread
import com.dorsalix.icarus.core_common.BaseManager
import com.dorsalix.icarus.core_common.helpers.FileHelper
import com.dorsalix.icarus.core_datastore.DataStoreRepository
import com.dorsalix.icarus.core_models.local.megaphone.MegaphonePayloadIndex
import com.dorsalix.icarus.core_models.local.megaphone.MegaphonePlayMode
import com.dorsalix.icarus.core_models.local.megaphone.MegaphoneState
import com.dorsalix.icarus.core_models.local.megaphone.MegaphoneStatus
import com.dorsalix.icarus.core_models.local.megaphone.MegaphoneWorkMode
import com.dorsalix.icarus.core_sdk_architecture.megaphone.AutoflyMegaphoneContract
import com.dorsalix.icarus.feature_dji_sdk_v5.R
import com.dorsalix.icarus.feature_dji_sdk_v5.extensions.toAutoflyFormat
import com.dorsalix.icarus.feature_dji_sdk_v5.extensions.toMegaphonePayloadIndex
import com.dorsalix.icarus.feature_dji_sdk_v5.extensions.toV5Format
import dji.sdk.keyvalue.key.OnboardKey
import dji.sdk.keyvalue.key.PayloadKey
import dji.sdk.keyvalue.value.common.ComponentIndexType
import dji.v5.common.callback.CommonCallbacks
import dji.v5.common.error.IDJIError
import dji.v5.common.recorder.AudioRecordHandler
import dji.v5.common.recorder.OpusEncoder
import dji.v5.common.recorder.PCMTools
import dji.v5.manager.aircraft.megaphone.FileInfo
import dji.v5.manager.aircraft.megaphone.MegaphoneIndex
import dji.v5.manager.aircraft.megaphone.MegaphoneInfoListener
import dji.v5.manager.aircraft.megaphone.MegaphoneManager
import dji.v5.manager.aircraft.megaphone.MegaphoneStatus as V5MegaphoneStatus
import dji.v5.manager.aircraft.megaphone.PlayMode
import dji.v5.manager.aircraft.megaphone.RealTimeTransimissionStateListener
import dji.v5.manager.aircraft.megaphone.UploadState
import dji.v5.manager.aircraft.megaphone.UploadType
import dji.v5.manager.aircraft.megaphone.WorkMode
import io.sentry.instrumentation.file.SentryFileOutputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.supervisorScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update
import kotlin.coroutines.resume
import timber.log.Timber

/**
 * The Application supplies the cache directory and string resources, the key manager supplies the
 * connection keys, and the repository stores the auto-play flag under "megaphone_auto_play".
 */
class MegaphoneContractV5Impl(
    private val context: Application,
    private val keyManager: DJIKeyManager,
    internal val dataStoreRepository: DataStoreRepository,
) : BaseManager(), AutoflyMegaphoneContract {

    /**
     * Holds the single state for this class. Writers include SDK listeners, SDK callbacks and
     * coroutines, and each write goes through update so it replaces the whole value.
     */
    internal val _stateFlow: MutableStateFlow<MegaphoneState> =
        MutableStateFlow(MegaphoneState())

    /**
     * Gives callers a read-only view of the same flow, so they see every update.
     */
    override val stateFlow: StateFlow<MegaphoneState> = _stateFlow.asStateFlow()

    /**
     * Returns a snapshot only. Two reads in one method can see different values if a callback
     * writes in between.
     */
    override val state: MegaphoneState
        get() = _stateFlow.value

    // Megaphone listeners
    private var infoListener: MegaphoneInfoListener? = null
    /**
     * These are kept as fields so stopListening can remove the same instances it registered. Both
     * stay null until startListening runs.
     */
    private var realTimeListener: RealTimeTransimissionStateListener? = null

    /**
     * Set to true by any progress callback of the current file push. onSuccess records the pushed
     * path only when at least one progress update arrived since the push began.
     */
    private var progressInvalidated = false

    /**
     * Nothing reaches the state until this runs. It registers two SDK listeners, one
     * connection-key listener for each of ten payload positions plus the onboard SDK, and a
     * collector for the auto-play flag.
     */
    @SuppressLint("CheckResult")
    override fun startListening() {
        // Maps each reported field into app types and falls back to a default when the info or the
        // field is null. Example: an info with volume 40 and a null playMode gives volume 40 and
        // playMode SINGLE. Fields the info does not carry, such as payloadIndex and autoPlay, keep
        // their current values.
        infoListener =
            MegaphoneInfoListener { info ->
                _stateFlow.update {
                    stateFlow.value.copy(
                        volume = info?.volume ?: 0,
                        playMode =
                            info?.playMode?.toAutoflyFormat()
                                ?: MegaphonePlayMode.SINGLE,
                        workMode =
                            info?.workMode?.toAutoflyFormat()
                                ?: MegaphoneWorkMode.VOICE,
                        status =
                            info?.status?.toAutoflyFormat()
                                ?: MegaphoneStatus.IDLE,
                    ).also { newState ->
                        Timber.tag(TAG).i("MegaphoneInfoListener: $newState")
                    }
                }
            }

        // Only UPLOAD_SUCCESS leads to any action. Progress callbacks and other upload states are
        // only logged.
        realTimeListener =
            object : RealTimeTransimissionStateListener {
                override fun onProgress(progress: Long, total: Long) {
                    Timber.tag(TAG).i("real time listener: $progress/$total")
                }

                override fun onUploadedStatus(transState: UploadState?) {
                    Timber.tag(TAG).i("real time listener: ${transState?.name}")
                    if (transState == UploadState.UPLOAD_SUCCESS) {
                        // A coroutine is needed because this callback is not suspending and
                        // startPlay is. The empty handler absorbs any exception, and the play
                        // Result is not examined.
                        defaultCoroutineScope.launch(
                            CoroutineExceptionHandler { _, _ ->
                            }
                        ) {
                            // autoPlay is read when the upload succeeds. It comes from the
                            // datastore collector below, and a missing stored value counts as
                            // true.
                            if (state.autoPlay) {
                                startPlay()
                            }
                        }
                    }
                }
            }

        // runCatching keeps an exception thrown during registration from stopping the rest of the
        // setup. If getInstance returns null, registration is skipped without any message.
        runCatching {
            MegaphoneManager.getInstance()?.addMegaphoneInfoListener(infoListener)
        }

        runCatching {
            MegaphoneManager.getInstance()
                ?.addRealTimeTransmissionStateListener(realTimeListener)
        }

        // Listen for payload index availability
        listOf(
            ComponentIndexType.LEFT_OR_MAIN,
            ComponentIndexType.RIGHT,
            ComponentIndexType.UP,
            ComponentIndexType.PORT_1,
            ComponentIndexType.PORT_2,
            ComponentIndexType.PORT_3,
            ComponentIndexType.PORT_4,
            ComponentIndexType.PORT_5,
            ComponentIndexType.PORT_6,
            ComponentIndexType.PORT_7,
        )
            .forEach {
                // Every port listener is registered with this object as holder, so the single
                // cancelListen(this) in stopListening removes all eleven key listeners together.
                keyManager.listen<Boolean>(
                    key = PayloadKey.KeyConnection,
                    componentIndexType = it,
                    holder = this,
                    onChange = { isAvailable ->
                        Timber.tag(TAG).i("payload available $it (${it.toMegaphonePayloadIndex()}): ${isAvailable.toString()}")
                        onPayloadConnectionChange(
                            isAvailable,
                            it.toMegaphonePayloadIndex()
                        )
                    },
                )
            }

        // Listen for OSDK connection
        keyManager.listen<Boolean>(
            key = OnboardKey.KeyConnection,
            holder = this,
            onChange = {
                Timber.tag(TAG).i("payload available OSDK: ${it.toString()}")
                onPayloadConnectionChange(
                    it,
                    MegaphonePayloadIndex.OSDK
                )
            },
        )

        // listen to datastore
        dataStoreRepository
            .getBooleanFlow("megaphone_auto_play")
            .onEach { value ->
                _stateFlow.update {
                    // A flag that was never stored arrives as null and becomes true, so auto-play
                    // is on by default. The catch below ends the collection quietly on a read
                    // error.
                    it.copy(autoPlay = value ?: true)
                }
            }.catch { }
            .launchIn(defaultCoroutineScope)
    }

    /**
     * Removes the listener instances that startListening registered and then drops the references.
     * The auto-play collector runs in defaultCoroutineScope and is not stopped here.
     */
    override fun stopListening() {
        runCatching {
            MegaphoneManager.getInstance()
                ?.removeMegaphoneInfoListener(infoListener)
        }

        runCatching {
            MegaphoneManager.getInstance()
                ?.removeRealTimeTransmissionStateListener(realTimeListener)
        }

        infoListener = null
        realTimeListener = null

        // Removes every key listener registered with this holder, which covers all the port
        // listeners and the onboard listener.
        keyManager.cancelListen(this)
    }

    /**
     * The SDK and key listeners are detached before the scopes are handed to cancelScopes.
     */
    override fun cleanup() {
        stopListening()
        cancelScopes()
    }

    /**
     * Starts a refresh without waiting for it. The Job is returned but callers here ignore it, and
     * failures go to defExpHandler.
     */
    private fun updateAll(): Job = defaultCoroutineScope.launch(defExpHandler) {
        updateState()
    }

    /**
     * isAvailable is null when the key has no value, and the code treats null the same as false.
     */
    private fun onPayloadConnectionChange(
        isAvailable: Boolean?,
        index: MegaphonePayloadIndex
    ) {
        // The current index is read before the update. A disconnect clears the index and the
        // availability only when it comes from the payload currently selected. Example: the current
        // index is PORT_2 and PORT_1 reports false. Availability and payloadIndex stay as they are.
        // A connect always switches to the reporting index.
        val payloadIndex = state.payloadIndex
        _stateFlow.update {
            it.copy(
                isMegaphoneAvailable = if (isAvailable == true) true else {
                    if (payloadIndex == index) false else it.isMegaphoneAvailable
                },
                payloadIndex = if (isAvailable == true) index else {
                    if(payloadIndex == index) {
                        MegaphonePayloadIndex.UNKNOWN
                    } else payloadIndex
                },
            )
        }

        // Every connection change, whether connect or disconnect, triggers a full refresh. That
        // refresh can then replace payloadIndex with whatever the SDK reports through
        // getPayloadIndex.
        updateAll()
    }

    /**
     * Whether the selected payload reports a connection, read from the key cache; null while the
     * key holds no value. With no payload selected it is offline.
     */
    internal fun checkOnline(): Boolean? {
        val index = state.payloadIndex
        if (index == MegaphonePayloadIndex.UNKNOWN) return false
        if (index == MegaphonePayloadIndex.OSDK) return keyManager.get(OnboardKey.KeyConnection)
        // Finds the SDK component by scanning every ComponentIndexType for the first one whose
        // mapping equals the selected index. If none matches, it returns false.
        val component = ComponentIndexType.entries.firstOrNull { it.toMegaphonePayloadIndex() == index }
            ?: return false
        return keyManager.get(PayloadKey.KeyConnection, component)
    }

    // Suspend Funcs
    override suspend fun setVolume(volume: Int): Result<Unit> =
        suspendCancellableCoroutine { continuation ->
            Timber.tag(TAG).i("set volume to $volume...")
            // Every SDK callback below resumes the continuation once. An SDK error becomes an
            // Exception that carries the error description, so callers get a failed Result rather
            // than a thrown exception. This pattern repeats in the other wrappers.
            MegaphoneManager.getInstance()
                ?.setVolume(
                    volume,
                    object : CommonCallbacks.CompletionCallback {
                        override fun onSuccess() {
                            continuation.resume(Result.success(Unit))
                        }

                        override fun onFailure(error: IDJIError) {
                            continuation.resume(
                                Result.failure(Exception(error.description()))
                            )
                        }
                    },
                )
        }

    /**
     * The volume read here is not written to the state. Only updateState stores it.
     */
    override suspend fun getVolume(): Result<Int> =
        suspendCancellableCoroutine { continuation ->
            Timber.tag(TAG).i("get volume...")
            MegaphoneManager.getInstance()
                ?.getVolume(
                    object : CommonCallbacks.CompletionCallbackWithParam<Int> {
                        override fun onSuccess(value: Int) {
                            continuation.resume(Result.success(value))
                        }

                        override fun onFailure(error: IDJIError) {
                            continuation.resume(
                                Result.failure(Exception(error.description()))
                            )
                        }
                    },
                )
        }

    /**
     * The new mode is not written to the state here. It arrives later through the info listener or
     * a refresh.
     */
    override suspend fun setPlayMode(playMode: MegaphonePlayMode): Result<Unit> =
        suspendCancellableCoroutine { continuation ->
            Timber.tag(TAG).i("set play mode to $playMode...")
            MegaphoneManager.getInstance()
                ?.setPlayMode(
                    playMode.toV5Format(),
                    object : CommonCallbacks.CompletionCallback {
                        override fun onSuccess() {
                            continuation.resume(Result.success(Unit))
                        }

                        override fun onFailure(error: IDJIError) {
                            continuation.resume(
                                Result.failure(Exception(error.description()))
                            )
                        }
                    },
                )
        }

    override suspend fun getPlayMode(): Result<MegaphonePlayMode> =
        suspendCancellableCoroutine { continuation ->
            Timber.tag(TAG).i("get play mode...")
            MegaphoneManager.getInstance()
                ?.getPlayMode(
                    object : CommonCallbacks.CompletionCallbackWithParam<PlayMode> {
                        override fun onSuccess(value: PlayMode) {
                            continuation.resume(Result.success(value.toAutoflyFormat()))
                        }

                        override fun onFailure(error: IDJIError) {
                            continuation.resume(
                                Result.failure(Exception(error.description()))
                            )
                        }
                    },
                )
        }

    /**
     * This guard runs before any SDK call. When both flags are set, the message names recording.
     * Example: recording and broadcasting both true gives "Please stop recording first".
     */
    override suspend fun setWorkMode(workMode: MegaphoneWorkMode): Result<Unit> =
        suspendCancellableCoroutine { continuation ->
            if (state.isRecordingAudio || state.isRealTimeBroadcasting) {
                Timber.tag(TAG).e("set work mode failed: Please stop recording or broadcasting first")
                val type = if (state.isRecordingAudio) "recording" else "broadcasting"
                continuation.resume(
                    Result.failure(Exception("Please stop $type first"))
                )
                return@suspendCancellableCoroutine
            }

            Timber.tag(TAG).i("set work mode to $workMode...")
            MegaphoneManager.getInstance()
                ?.setWorkMode(
                    workMode.toV5Format(),
                    object : CommonCallbacks.CompletionCallback {
                        override fun onSuccess() {
                            continuation.resume(Result.success(Unit))
                        }

                        override fun onFailure(error: IDJIError) {
                            continuation.resume(
                                Result.failure(Exception(error.description()))
                            )
                        }
                    },
                )
        }

    /**
     * updateState uses this read. If it fails, the work mode already in the state is kept.
     */
    override suspend fun getWorkMode(): Result<MegaphoneWorkMode> =
        suspendCancellableCoroutine { continuation ->
            Timber.tag(TAG).i("get work mode...")
            MegaphoneManager.getInstance()
                ?.getWorkMode(
                    object : CommonCallbacks.CompletionCallbackWithParam<WorkMode> {
                        override fun onSuccess(value: WorkMode) {
                            continuation.resume(Result.success(value.toAutoflyFormat()))
                        }

                        override fun onFailure(error: IDJIError) {
                            continuation.resume(
                                Result.failure(Exception(error.description()))
                            )
                        }
                    },
                )
        }

    /**
     * The SDK status is converted to the app enum. Nothing is written to the state here.
     */
    override suspend fun getStatus(): Result<MegaphoneStatus> =
        suspendCancellableCoroutine { continuation ->
            Timber.tag(TAG).i("get status...")
            MegaphoneManager.getInstance()
                ?.getStatus(
                    object :
                        CommonCallbacks.CompletionCallbackWithParam<V5MegaphoneStatus> {
                        override fun onSuccess(value: V5MegaphoneStatus) {
                            continuation.resume(
                                Result.success(value.toAutoflyFormat())
                            )
                        }

                        override fun onFailure(error: IDJIError) {
                            continuation.resume(
                                Result.failure(Exception(error.description()))
                            )
                        }
                    },
                )
        }

    /**
     * An index with no SDK counterpart is rejected locally without calling the SDK. On success the
     * state's payloadIndex is set right away instead of waiting for a refresh.
     */
    override suspend fun setPayloadIndex(index: MegaphonePayloadIndex): Result<Unit> =
        suspendCancellableCoroutine { continuation ->
            val megaphoneIndex = index.toV5Format()

            if (megaphoneIndex == MegaphoneIndex.UNKNOWN) {
                Timber.tag(TAG).e("set payload index rejected: unsupported index $index")
                continuation.resume(
                    Result.failure(
                        Exception("Unsupported megaphone index: $index")
                    )
                )
                return@suspendCancellableCoroutine
            }

            Timber.tag(TAG).i("set payload index to $index ($megaphoneIndex)...")
            MegaphoneManager.getInstance()
                ?.setMegaphoneIndex(
                    megaphoneIndex,
                    object : CommonCallbacks.CompletionCallback {
                        override fun onSuccess() {
                            _stateFlow.update {
                                it.copy(payloadIndex = index)
                            }
                            continuation.resume(Result.success(Unit))
                        }

                        override fun onFailure(error: IDJIError) {
                            continuation.resume(
                                Result.failure(Exception(error.description()))
                            )
                        }
                    },
                )
        }

    /**
     * Returns the SDK's current index converted to the app enum and does not touch the state.
     * updateState is the caller that copies it into the state.
     */
    override suspend fun getPayloadIndex(): Result<MegaphonePayloadIndex> =
        suspendCancellableCoroutine { continuation ->
            Timber.tag(TAG).i("get payload index...")
            MegaphoneManager.getInstance()
                ?.getMegaphoneIndex(
                    object :
                        CommonCallbacks.CompletionCallbackWithParam<MegaphoneIndex> {
                        override fun onSuccess(value: MegaphoneIndex) {
                            continuation.resume(
                                Result.success(value.toMegaphonePayloadIndex())
                            )
                        }

                        override fun onFailure(error: IDJIError) {
                            continuation.resume(
                                Result.failure(Exception(error.description()))
                            )
                        }
                    },
                )
        }

    /**
     * supervisorScope waits for the child to finish. If setBoolean throws, the empty handler
     * absorbs the exception, res stays false and a failure is returned. The state's autoPlay
     * changes only when the datastore collector started in startListening sees the new value.
     */
    override suspend fun setAutoPlay(autoPlay: Boolean): Result<Unit> {
        var res = false
        supervisorScope {
            launch(CoroutineExceptionHandler { _, _ -> }) {
                dataStoreRepository.setBoolean("megaphone_auto_play", autoPlay)
                res = true
            }
        }
        return if(res) Result.success(Unit) else Result.failure(Exception("Error at setting auto play"))
    }

    /**
     * Reads only the first value the flow emits. A read error or a missing value leaves autoPlay
     * at true, so this function always returns success.
     */
    override suspend fun getAutoPlay(): Result<Boolean> {
        var autoPlay = true
        supervisorScope {
            launch(CoroutineExceptionHandler { _, _ -> }) {
                autoPlay = dataStoreRepository.getBooleanFlow("megaphone_auto_play").first() ?: true
            }
        }
        return Result.success(autoPlay)
    }

    private suspend fun convertFileToMegaphoneFormat(filePath: String): Result<String> =
        suspendCancellableCoroutine { continuation ->
            // Convert to original PCM
            val pcmFilePath = PCMTools.convertToPcmFileSync(filePath).takeIf { it.isNotEmpty() }
            Timber.tag(TAG).i("convertFileToMegaphoneFormat: pcmFilePath: $pcmFilePath")

            if (pcmFilePath == null) {
                if (continuation.isActive) {
                    continuation.resume(Result.failure(Exception("Convert to PCM file failed")))
                }
                return@suspendCancellableCoroutine
            }

            // Convert PCM to Opus
            val opusFilePath = PCMTools.convertToOpusFileSync(pcmFilePath).takeIf { it.isNotEmpty() }
            Timber.tag(TAG).i("convertFileToMegaphoneFormat: opusPath: $opusFilePath")

            if (opusFilePath == null) {
                if (continuation.isActive) {
                    continuation.resume(Result.failure(Exception("Convert to Opus file failed")))
                }
                return@suspendCancellableCoroutine
            }

            if (continuation.isActive) {
                continuation.resume(Result.success(opusFilePath))
            }
        }


    /**
     * The timestamp has minute resolution. Example: in REAL_TIME mode at 14:05 the name is
     * "Real-Time 14:05". Two sessions in the same minute share a name, and realTimeFile deletes
     * the earlier files.
     */
    private fun generateRecordFileName(): String {
        val prefix =
            if (state.workMode == MegaphoneWorkMode.REAL_TIME) "Real-Time" else "Record"
        val sdf = SimpleDateFormat("HH:mm", Locale.getDefault())
        return "$prefix ${sdf.format(Date())}"
    }

    /**
     * Copies the content behind the URI into the cache and pushes that copy through the path
     * overload. On success the result is the cached path. An upload failure is replaced by the
     * localized upload-failed message.
     */
    override suspend fun startFileUpload(fileUri: Uri): Result<String> =
        suspendCancellableCoroutine { continuation ->
            Timber.tag(TAG).i("start file upload: $fileUri")
            val inputPath = FileHelper.getPathFromUriByCopyingToCache(fileUri = fileUri, context = context)
            Timber.tag(TAG).i("get file path: $inputPath")

            // Both a null path and a blank path lead to the conversion-failure result below.
            val convertedFilePath = if (!inputPath.isNullOrBlank()) inputPath else null

            if (convertedFilePath != null) {
                Timber.tag(TAG).i("start file upload, converted file path: $convertedFilePath")
                // The exception handler and the body can both try to resume. The isActive checks
                // stop a second resume after the first one, or after the caller has cancelled.
                defaultCoroutineScope.launch(
                    CoroutineExceptionHandler { _, throwable ->
                        if (continuation.isActive) {
                            continuation.resume(Result.failure(throwable))
                        }
                    }
                ) {
                    Timber.tag(TAG).i("File is already in opus format, starting upload directly")
                    val result = startFileUpload(convertedFilePath)

                    result.exceptionOrNull()?.let {
                        Timber.tag(TAG).e("start file upload failed: ${it.message}")
                        if (continuation.isActive) {
                            continuation.resume(
                                Result.failure(
                                    Exception(
                                        context.getString(R.string.megaphone_file_upload_failed)
                                    )
                                )
                            )
                        }
                    }
                    if (result.isSuccess) {
                        Timber.tag(TAG).i("start file upload success")
                        if (continuation.isActive) {
                            continuation.resume(Result.success(convertedFilePath))
                        }
                    }
                }
            } else {
                if (continuation.isActive) {
                    continuation.resume(
                        Result.failure(
                            Exception("Error converting file to megaphone file format")
                        )
                    )
                }
            }
        }

    /**
     * Returns success without pushing when the path equals the last successfully pushed path. The
     * progress flag is reset first, so a skipped call leaves it false.
     */
    override suspend fun startFileUpload(filePath: String): Result<Unit> =
        suspendCancellableCoroutine { continuation ->
            progressInvalidated = false
            if (state.pushedFilePath == filePath) {
                Timber.tag(TAG).i("File already pushed: $filePath")
                continuation.resume(Result.success(Unit))
                return@suspendCancellableCoroutine
            }
            MegaphoneManager.getInstance()
                ?.startPushingFileToMegaphone(
                    FileInfo(UploadType.VOICE_FILE, File(filePath), null),
                    object : CommonCallbacks.CompletionCallbackWithProgress<Int?> {
                        // A null progress value is shown as 0 in the state. Any callback, null or
                        // not, marks the push as having shown progress.
                        override fun onProgressUpdate(progress: Int?) {
                            progressInvalidated = true
                            _stateFlow.update {
                                it.copy(
                                    uploadProgress = progress ?: 0
                                )
                            }

                            progress?.let {
                                // Logs only when the progress value is a multiple of 5, which
                                // keeps the log short.
                                if (progress % 5 == 0) {
                                    Timber.tag(TAG)
                                        .i("startPushingFileToMegaphone: push file progress: $progress")
                                }
                            }
                        }

                        // Clears the progress shown in the state but keeps pushedFilePath. A
                        // failed push therefore does not change which path the next call will
                        // skip.
                        override fun onFailure(error: IDJIError) {
                            progressInvalidated = false
                            Timber.tag(TAG)
                                .e("startPushingFileToMegaphone: push file failed: ${error.description()}")
                            _stateFlow.update {
                                it.copy(
                                    uploadProgress = null,
                                )
                            }
                            if (continuation.isActive) {
                                continuation.resume(
                                    Result.failure(Exception(error.description()))
                                )
                            }
                        }

                        // Example: pushing path A with progress callbacks sets pushedFilePath to
                        // A, and the next call with A returns at once. If no progress callback
                        // arrived, the previous path is kept.
                        override fun onSuccess() {
                            Timber.tag(TAG)
                                .i("startPushingFileToMegaphone: push file success")
                            _stateFlow.update { s ->
                                s.copy(
                                    uploadProgress = null,
                                    pushedFilePath = if (progressInvalidated) {
                                        filePath
                                    } else {
                                        s.pushedFilePath
                                    }
                                )
                            }

                            if (continuation.isActive) {
                                continuation.resume(Result.success(Unit))
                            }
                        }
                    },
                )
        }

    /**
     * Asks the SDK to cancel the current push. uploadProgress in the state is not cleared here.
     */
    override suspend fun stopFileUpload(): Result<Unit> =
        suspendCancellableCoroutine { continuation ->
            Timber.tag(TAG).i("stop file upload...")
            MegaphoneManager.getInstance()
                ?.cancelPushingFileToMegaphone(
                    object : CommonCallbacks.CompletionCallback {
                        override fun onSuccess() {
                            continuation.resume(Result.success(Unit))
                        }

                        override fun onFailure(error: IDJIError) {
                            continuation.resume(
                                Result.failure(Exception(error.description()))
                            )
                        }
                    },
                )
        }

    /**
     * Runs on Dispatchers.IO because creating files and setting up the recorder block the thread.
     * Any earlier session is stopped first, so its thread and streams are released before new ones
     * replace them.
     */
    @SuppressLint("CheckResult")
    override suspend fun startRealTimeRecord(): Result<Unit> =
        withContext(Dispatchers.IO) {
            stopRecorder()
            // Clearing the path means the next file push is always sent, even if it uses the path
            // that was pushed before this session.
            _stateFlow.update { it.copy(pushedFilePath = null) }
            // first is the Opus output file and second is the raw PCM file, following the pair
            // order from realTimeFile. If the files cannot be created, the function returns a
            // failure before any capture starts.
            realTimeFile()?.run {
                try {
                    mAudioBos = BufferedOutputStream(
                        SentryFileOutputStream.Factory.create(
                            FileOutputStream(
                                first
                            ), first
                        )
                    )
                    mRawAudioBos = BufferedOutputStream(
                        SentryFileOutputStream.Factory.create(
                            FileOutputStream(
                                second
                            ), second
                        )
                    )
                } catch (_: Throwable) {
                }
            } ?: run {
                Timber.tag(TAG).e("startRealTimeRecord: cannot create record files")
                return@withContext Result.failure(Exception("Cannot create record files"))
            }
            // The streams are assigned before this call, so encoded and raw data have a
            // destination from the very first callback.
            initRecorder()

            // The SDK transmission starts only after local capture is set up. If the SDK refuses,
            // the recorder is torn down again so no capture runs without a transmission.
            return@withContext suspendCancellableCoroutine { continuation ->
                Timber.tag(TAG).i("start real time record...")
                MegaphoneManager.getInstance()
                    ?.startRealTimeTransmission(
                        object : CommonCallbacks.CompletionCallback {
                            override fun onSuccess() {
                                continuation.resume(Result.success(Unit))
                            }

                            override fun onFailure(error: IDJIError) {
                                stopRecorder()
                                continuation.resume(
                                    Result.failure(Exception(error.description()))
                                )
                            }
                        },
                    )
            }
        }

    /**
     * The capture handler comes from AudioRecordHandler.getInstance(). It and the encoder are
     * created in initRecorder and set to null in stopRecorder.
     */
    internal var audioRecorderHandler: AudioRecordHandler? = null
    internal var opusEncoder: OpusEncoder? = null
    /**
     * The encoded Opus output is written here on the handler thread.
     */
    private var mAudioBos: BufferedOutputStream? = null
    /**
     * The raw PCM bytes from capture are written here, also on the handler thread.
     */
    private var mRawAudioBos: BufferedOutputStream? = null
    /**
     * One thread per session serializes file writes and SDK sends. Because of this, the order of
     * chunks in the file matches the order in which they are sent.
     */
    private var handlerThread: HandlerThread? = null
    private var handler: Handler? = null

    /**
     * Both files live under the external cache directory in "SpeakerRecords" and are recreated
     * empty. If either cannot be deleted or created, the result is null, and any exception also
     * gives null.
     */
    private fun realTimeFile(): Pair<File, File>? = runCatching {
        val path = File(context.externalCacheDir, "SpeakerRecords")
        if (!path.exists()) {
            path.mkdir()
        }
        val recordFileName = generateRecordFileName()
        val opus = File(path, "$recordFileName.opus")
        if (opus.exists()) {
            val delete = opus.delete()
            if (!delete) {
                Timber.tag(TAG).e("realTimeFile: cannot delete existing file: ${opus.absolutePath}")
                return null
            }
        }
        val createNewFile = opus.createNewFile()
        if (!createNewFile) {
            Timber.tag(TAG).e("realTimeFile: cannot create new file: ${opus.absolutePath}")
            return null
        }
        val raw = File(path, "${recordFileName}_raw.pcm")
        if (raw.exists()) {
            val delete = raw.delete()
            if (!delete) {
                Timber.tag(TAG).e("realTimeFile: cannot delete existing file: ${raw.absolutePath}")
                return null
            }
        }
        val createRawNewFile = raw.createNewFile()
        if (!createRawNewFile) {
            Timber.tag(TAG).e("realTimeFile: cannot create new file: ${raw.absolutePath}")
            return null
        }

        Timber.tag(TAG).i("realTimeFile: opus=${opus.absolutePath}, raw=${raw.absolutePath}")
        Pair(opus, raw)
    }.getOrNull()

    /**
     * Data flows as follows: capture bytes are posted to the handler for the raw file and are also
     * passed straight to the encoder. Each encoded chunk then posts a file write and an SDK send
     * to the same handler, so the two happen in the same order.
     */
    @SuppressLint("CheckResult")
    private fun initRecorder(): Result<Unit?> = runCatching {
        handlerThread = HandlerThread("IO_Handler_Thread")
        handlerThread!!.start()
        handler = Handler(handlerThread!!.looper)

        // The encoder is configured after init() because it takes its settings from the capture
        // handler's audioConfig.
        audioRecorderHandler = AudioRecordHandler.getInstance()
        audioRecorderHandler?.init()

        opusEncoder = OpusEncoder()
        opusEncoder?.config(audioRecorderHandler?.audioConfig)
        opusEncoder?.setEncodedDataCallback { data, length ->
            handler?.post { mAudioBos?.write(data, 0, length) }

            handler?.post {
                MegaphoneManager.getInstance()
                    ?.sendRealTimeDataToMegaphone(
                        data,
                        length,
                        object : CommonCallbacks.CompletionCallback {
                            override fun onSuccess() {
                            }

                            override fun onFailure(error: IDJIError) {
                            }
                        },
                    )
            }
        }

        // The raw write is posted to the handler thread, while putData runs on the thread that
        // delivers the capture callback.
        audioRecorderHandler?.setDataCallBack { bytes, _ ->
            handler?.post { mRawAudioBos?.write(bytes) }
            opusEncoder?.putData(bytes)
        }
    }

    /**
     * Capture and encoder are released before the streams are flushed and closed. Write and send
     * blocks still queued run to completion on the handler thread before the streams are closed.
     */
    internal fun stopRecorder() = runCatching {
        Timber.tag(TAG).i("stop recorder")
        audioRecorderHandler?.stop()
        audioRecorderHandler?.release()
        opusEncoder?.release()

        audioRecorderHandler = null
        opusEncoder = null
        // quitSafely and join come before flush and close, so the last queued write finishes
        // before its stream is closed.
        handlerThread?.quitSafely()
        handlerThread?.join()
        mAudioBos?.flush()
        mAudioBos?.close()
        mAudioBos = null
        mRawAudioBos?.flush()
        mRawAudioBos?.close()
        mRawAudioBos = null

        // Calling stopRecorder with no active session only logs, because every step is
        // null-checked. runCatching turns any exception into a failed Result instead of throwing
        // it.
        handlerThread = null
        handler = null
    }

    /**
     * stopRecorder joins the handler thread, so every queued chunk has been sent before the
     * end-of-data marker is appended.
     */
    override suspend fun stopRealTimeRecord(): Result<Unit> {
        Timber.tag(TAG).i("stopRealTimeRecord...")
        stopRecorder()

        return suspendCancellableCoroutine { continuation ->
            MegaphoneManager.getInstance()
                ?.appendEOFToRealTimeData(
                    object : CommonCallbacks.CompletionCallback {
                        override fun onSuccess() {
                            continuation.resume(Result.success(Unit))
                        }

                        override fun onFailure(error: IDJIError) {
                            continuation.resume(
                                Result.failure(Exception(error.description()))
                            )
                        }
                    },
                )
        }
    }

    /**
     * The text is sent as UTF-8 bytes with no file attached. pushedFilePath is cleared first, so a
     * later file push of the previous path is not skipped.
     */
    override suspend fun pushTTS(text: String): Result<Unit> {
        Timber.tag(TAG).i("push tts: $text")
        _stateFlow.update { it.copy(pushedFilePath = null) }
        return suspendCancellableCoroutine { continuation ->
            MegaphoneManager.getInstance()
                ?.startPushingFileToMegaphone(
                    FileInfo(
                        UploadType.TTS_DATA,
                        null,
                        text.toByteArray(),
                    ),
                    object : CommonCallbacks.CompletionCallbackWithProgress<Int> {
                        override fun onFailure(error: IDJIError) {
                            Timber.tag(TAG).e("push tts failed: ${error.description()}")
                            continuation.resume(Result.failure(Exception(error.description())))
                        }

                        override fun onProgressUpdate(progress: Int) {
                            Timber.tag(TAG).i("push tts progress: $progress")
                            _stateFlow.update {
                                // TTS progress shares uploadProgress with file uploads. It is not
                                // cleared on success or failure here.
                                _stateFlow.value.copy(uploadProgress = progress)
                            }
                        }

                        override fun onSuccess() {
                            Timber.tag(TAG).i("push tts success")
                            continuation.resume(Result.success(Unit))
                        }
                    },
                )
        }
    }

    /**
     * Returns only the SDK's answer. Any change in the status field reaches the state through the
     * info listener or a refresh.
     */
    override suspend fun startPlay(): Result<Unit> {
        Timber.tag(TAG).i("start play...")
        return suspendCancellableCoroutine { continuation ->
            MegaphoneManager.getInstance()
                ?.startPlay(
                    object : CommonCallbacks.CompletionCallback {
                        override fun onSuccess() {
                            continuation.resume(Result.success(Unit))
                        }

                        override fun onFailure(error: IDJIError) {
                            continuation.resume(Result.failure(Exception(error.description())))
                        }
                    },
                )
        }
    }

    /**
     * Like startPlay, this does not write the state. Status changes come from the info listener or
     * a refresh.
     */
    override suspend fun stopPlay(): Result<Unit> {
        Timber.tag(TAG).i("stop play...")
        return suspendCancellableCoroutine { continuation ->
            MegaphoneManager.getInstance()
                ?.stopPlay(
                    object : CommonCallbacks.CompletionCallback {
                        override fun onSuccess() {
                            continuation.resume(Result.success(Unit))
                        }

                        override fun onFailure(error: IDJIError) {
                            continuation.resume(Result.failure(Exception(error.description())))
                        }
                    },
                )
        }
    }

    /**
     * The five reads run in parallel, and each keeps the value already held on failure. State is
     * written once, after all of them finish. Any other exception is absorbed so the refresh never
     * throws to the caller.
     */
    override suspend fun updateState() {
        // supervisorScope returns only after the launched child finishes, so a caller that awaits
        // updateState sees the refreshed state.
        supervisorScope {
            launch(CoroutineExceptionHandler { _, _ -> }) {
                val m = async {
                    getStatus().getOrElse {
                        state.status
                    }
                }
                val w = async {
                    getWorkMode().getOrElse {
                        state.workMode
                    }
                }
                val p = async {
                    getPayloadIndex().getOrElse {
                        state.payloadIndex
                    }
                }
                val d = async {
                    getPlayMode().getOrElse {
                        state.playMode
                    }
                }
                val v = async {
                    getVolume().getOrElse {
                        state.volume
                    }
                }

                // Each field falls back on its own. Example: if getVolume fails while getStatus
                // succeeds, volume keeps its current value, say 40, and status takes the new
                // value. Awaiting inside update is repeatable, because a completed Deferred always
                // returns the same value.
                _stateFlow.update {
                    it.copy(
                        status = m.await(),
                        workMode = w.await(),
                        payloadIndex = p.await(),
                        playMode = d.await(),
                        volume = v.await(),
                    )
                }
            }
        }
    }

    /**
     * TAG labels every Timber log line in this class.
     */
    companion object {
        private const val TAG = "MegaphoneContract"
    }
}
