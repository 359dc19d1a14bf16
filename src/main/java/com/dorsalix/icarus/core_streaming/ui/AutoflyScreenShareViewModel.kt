/*
 * Runs the screen-share and stream-tag screen state. The host registers lifecycleObserver, which
 * starts collectors on the stream manager and the cached company on create, and
 * fragmentViewLifecycleObserver, which reloads recent tags when the view is created and cancels
 * the tag jobs when it is destroyed. A start click records the selected tag in a per-day recent
 * list and tries to assign it to the device over the API before posting startStreamEvent. Recent
 * tags are stored as JSON under "recent_stream_tags", and every read-modify-write of that list
 * runs under one mutex.
 */
package com.dorsalix.icarus.core_streaming.ui

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.MutableLiveData

import com.dorsalix.icarus.core_common.BaseViewModel
import com.dorsalix.icarus.core_common.SingleLiveEvent
import com.dorsalix.icarus.core_common.cancelCoroutine
import com.dorsalix.icarus.core_common.extensions.cachedDeviceId
import com.dorsalix.icarus.core_datastore.DataStoreRepository
import com.dorsalix.icarus.core_models.rest.Company
import com.dorsalix.icarus.core_models.rest.DeviceTagByNameBody
import com.dorsalix.icarus.core_network.ApiInterface
import com.dorsalix.icarus.core_streaming.AutoflyBaseStreamManager
import com.dorsalix.icarus.feature_user_config.UserConfigManager

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

import timber.log.Timber

class AutoflyScreenShareViewModel(
    private val streamManager: AutoflyBaseStreamManager,
    private val apiInterface: ApiInterface,
    private val dataStoreRepository: DataStoreRepository,
    private val userConfigManager: UserConfigManager,
) : BaseViewModel() {
    private var networkListenJob: Job? = null
    private var refreshTgsJob: Job? = null
    /**
     * Holds the latest tag-assignment launch. Each start click cancels it before replacing it, so
     * only the most recent click can post startStreamEvent.
     */
    private var tagSavingJob: Job? = null

    /**
     * Host-level observer. ON_CREATE starts the collectors in defaultCoroutineScope, and
     * ON_DESTROY goes through onDestroy, the same path onCleared uses.
     */
    val lifecycleObserver by lazy {
        LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_CREATE -> onCreate()
                Lifecycle.Event.ON_DESTROY -> onDestroy()
                else -> {
                    /* NO-OP */
                }
            }
        }
    }

    /**
     * Kept apart from the host observer so that recreating the view reloads recent tags and drops
     * the selection without restarting the host-level collectors.
     */
    val fragmentViewLifecycleObserver by lazy {
        LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_CREATE -> onFragmentViewCreated()
                Lifecycle.Event.ON_DESTROY -> onFragmentViewDestroyed()
                else -> {
                    /* NO-OP */
                }
            }
        }
    }

    val startScreenCapturing = SingleLiveEvent<Unit>()
    val stopScreenCapturing = SingleLiveEvent<Unit>()
    /**
     * Has no value until the first start or stop posts one.
     */
    var isScreenShareRunning = MutableLiveData<Boolean>()
    val restartAppEvent = SingleLiveEvent<Unit>()

    fun startScreenShare() {
        startScreenCapturing.postValue(Unit)
        isScreenShareRunning.postValue(true)
    }

    /**
     * Also resets the saving and starting flags, so progress UI does not stay on when capture
     * stops part-way through a start.
     */
    fun stopScreenShare() {
        stopScreenCapturing.postValue(Unit)
        isScreenShareRunning.postValue(false)
        isSavingTag.postValue(false)
        isStartingStream.postValue(false)
    }

    private fun onFragmentViewCreated() {
        loadRecentTags()
    }

    val streamTagFeatureAvailableFlow: Flow<Boolean> = userConfigManager.streamTagFeatureAvailableFlow

    val streamTagFeatureAvailable: Boolean
        get() = userConfigManager.streamTagFeatureAvailable

    private fun onFragmentViewDestroyed() {
        selectedTag.value = null
        networkListenJob.cancelCoroutine()
        networkListenJob = null
        refreshTgsJob.cancelCoroutine()
        refreshTgsJob = null
        tagSavingJob.cancelCoroutine()
        tagSavingJob = null
    }

    private fun onDestroy() {
        cancelScopes()
    }

    /**
     * Calling onDestroy here still calls cancelScopes even if ON_DESTROY was never delivered.
     */
    override fun onCleared() {
        onDestroy()
        super.onCleared()
    }

    fun restartApp() {
        restartAppEvent.postValue(Unit)
    }

    /**
     * Label for the tag input, taken from the cached company and falling back to DEFAULT_TAG.
     */
    private val _tagLabel = MutableStateFlow(DEFAULT_TAG)
    val tagLabel: StateFlow<String> = _tagLabel.asStateFlow()

    private val _recentTagsFlow = MutableStateFlow<List<String>>(emptyList())
    val recentTagsFlow: StateFlow<List<String>> = _recentTagsFlow.asStateFlow()

    /**
     * Serialises loadRecentTags and addRecentTag. Without it, both could read the old list, and
     * the last write would drop the other's tag.
     */
    private val recentTagsMutex = Mutex()
    /**
     * The third constructor argument being true marks a tag that came from the text input.
     */
    val selectedTag = MutableLiveData<SelectedStreamTag?>(null)
    val isStartingStream = MutableLiveData(false)
    val isSavingTag = MutableLiveData(false)
    val startStreamEvent = SingleLiveEvent<Unit>()
    val tagAssignError = SingleLiveEvent<Unit>()

    private fun onCreate() {
        // A denied screen share clears all in-progress state and stops capture.
        streamManager.onScreenShareDeniedEvent
            .onEach {
                isStartingStream.postValue(false)
                isSavingTag.postValue(false)
                selectedTag.postValue(null)
                stopScreenShare()
            }
            .catch { /* NO-OP */ }
            .launchIn(defaultCoroutineScope)

        // A null value, malformed JSON or a blank tagLabel all fall back to DEFAULT_TAG, so a
        // label of "  " shows as "Tag".
        dataStoreRepository.getStringFlow("current_company")
            .onEach { cached ->
                _tagLabel.value = cached
                    ?.let { runCatching { gson.fromJson(it, Company::class.java) }.getOrNull() }
                    ?.tagLabel?.takeIf { it.isNotBlank() } ?: DEFAULT_TAG
            }
            .catch { /* NO-OP */ }
            .launchIn(defaultCoroutineScope)

        // Stream on ends the starting state. Stream off clears the selection, so the next stream
        // starts untagged.
        streamManager.isStreamOnFlow
            .onEach { isOn ->
                if (isOn) {
                    isStartingStream.postValue(false)
                } else {
                    selectedTag.postValue(null)
                }
            }
            .catch { /* NO-OP */ }
            .launchIn(defaultCoroutineScope)
    }

    /**
     * If the current selection came from the input, any call clears it. Otherwise the trimmed
     * input is selected, which replaces a selection not from the input, and blank input gives
     * null. For example, "  abc " selects "abc".
     */
    fun toggleInputTagSelection(input: String?) {
        val trimmed = input?.trim()
        selectedTag.value = if (selectedTag.value?.fromInput == true) {
            null
        } else {
            trimmed?.takeIf { it.isNotEmpty() }?.let { SelectedStreamTag(it, null, true) }
        }
    }

    /**
     * Compares against the trimmed text, so with "abc" selected, typing "abc " keeps it, while
     * "abd" or null input clears it.
     */
    fun onInputTextChanged(input: String?) {
        val current = selectedTag.value
        if (current?.fromInput == true && current.name != input?.trim()) {
            selectedTag.value = null
        }
    }

    fun onStartStreamClicked() {
        // The name is captured before launching, so later selection changes do not affect this
        // start.
        val tagName = selectedTag.value?.name?.trim()
        isStartingStream.postValue(true)
        // The tag is recorded before the API call, so it is stored even if the assignment fails.
        if (!tagName.isNullOrEmpty()) addRecentTag(tagName)
        tagSavingJob.cancelCoroutine()
        // This handler covers failures outside the inner try, such as cachedDeviceId throwing. It
        // resets the flags and posts tagAssignError but never posts startStreamEvent.
        tagSavingJob = ioCoroutineScope.launch(CoroutineExceptionHandler { _, _ ->
            isSavingTag.postValue(false)
            isStartingStream.postValue(false)
            tagAssignError.postValue(Unit)
        }) {
            val deviceId = dataStoreRepository.cachedDeviceId()
            // With no tag or no device id, the stream starts at once without an API call.
            if (tagName.isNullOrEmpty() || deviceId == null) {
                startStreamEvent.postValue(Unit)
                return@launch
            }
            isSavingTag.postValue(true)
            // An API failure still starts the stream after posting tagAssignError. Cancellation is
            // rethrown so that a replaced job posts nothing further.
            try {
                apiInterface.assignDeviceTagByName(deviceId, DeviceTagByNameBody(tagName, false))
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Timber.tag(TAG).e(e, "Failed to assign tag")
                tagAssignError.postValue(Unit)
            }
            isSavingTag.postValue(false)
            startStreamEvent.postValue(Unit)
        }
    }

    // Drops tags stored on previous days
    private fun loadRecentTags() {
        ioCoroutineScope.launch(CoroutineExceptionHandler { _, _ ->
            Timber.tag(TAG).w("Failed to load recent tags")
        }) {
            // Writes the pruned list back, so stale entries are removed from storage as well as
            // from the flow.
            recentTagsMutex.withLock {
                val today = todayDateKey()
                val tags = readRecentTags().filter { it.date == today }.take(MAX_RECENT_TAGS)
                persistRecentTags(tags)
                _recentTagsFlow.value = tags.map { it.tag }
            }
        }
    }

    private fun addRecentTag(tag: String) {
        val trimmed = tag.trim()
        if (trimmed.isEmpty()) return
        ioCoroutineScope.launch(CoroutineExceptionHandler { _, _ ->
            Timber.tag(TAG).w("Failed to store recent tag")
        }) {
            recentTagsMutex.withLock {
                val today = todayDateKey()
                // The new tag goes first, any same-day copy is removed, and the list is cut to
                // MAX_RECENT_TAGS. With today's list [a, b, c], adding "b" gives [b, a, c], and
                // adding "d" gives [d, a, b].
                val updated = (listOf(RecentStreamTag(trimmed, today)) +
                        readRecentTags().filter { it.date == today && it.tag != trimmed })
                    .take(MAX_RECENT_TAGS)
                persistRecentTags(updated)
                _recentTagsFlow.value = updated.map { it.tag }
            }
        }
    }

    /**
     * A missing key or unreadable JSON yields an empty list, which the next persist then
     * overwrites.
     */
    private suspend fun readRecentTags(): List<RecentStreamTag> =
        dataStoreRepository.getString("recent_stream_tags")
            ?.let { runCatching { gson.fromJson(it, Array<RecentStreamTag>::class.java) }.getOrNull() }
            ?.toList() ?: emptyList()

    private suspend fun persistRecentTags(tags: List<RecentStreamTag>) {
        dataStoreRepository.setString("recent_stream_tags", gson.toJson(tags))
    }

    /**
     * Produces day, month and year digits in the default time zone. Only equality is checked, so
     * tags survive until the local calendar day changes.
     */
    private fun todayDateKey(): String =
        SimpleDateFormat(RECENT_TAG_DATE_PATTERN, Locale.US).format(Date())

    companion object {
        private const val TAG = "ScreenShareVM"
        private const val DEFAULT_TAG = "Tag"
        private const val MAX_RECENT_TAGS = 3
        private const val RECENT_TAG_DATE_PATTERN = "ddMMyyyy"
    }
}
