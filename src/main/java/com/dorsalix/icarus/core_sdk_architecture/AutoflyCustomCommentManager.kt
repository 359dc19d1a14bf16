/*
 * Keeps a user-entered photo comment and a short list of recently used comments in a DataStore
 * repository, and mirrors both into StateFlows for observers. The app lifecycle observer drives
 * it. On create, it writes null for the stored comment, collects the stored comment and history
 * JSON into the flows, and listens for new-image events. On destroy, it writes null again and
 * calls cancelScopes. Writes go only to the repository, and the in-memory values change only when
 * the repository flows emit.
 */
package com.dorsalix.icarus.core_sdk_architecture

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.google.gson.reflect.TypeToken
import com.dorsalix.icarus.core_common.BaseManager
import com.dorsalix.icarus.core_common.app_events.AutoflyEventsManager
import com.dorsalix.icarus.core_datastore.DataStoreRepository
import com.dorsalix.icarus.core_models.local.AutoflyEvent
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class AutoflyCustomCommentManager(
    private val datastoreRepository: DataStoreRepository,
    private val eventsManager: AutoflyEventsManager
) : BaseManager() {

    companion object {
        /**
         * Cap on history entries: adding a sixth distinct comment drops the last (oldest) one.
         */
        private const val MAX_HISTORY_SIZE = 5
    }

    private var _customComment: String? = null
    var customComment: String?
        get() = _customComment
        /**
         * Every assignment is pushed to the StateFlow as well, so observers see each value that
         * the repository collector sets.
         */
        private set(value) {
            _customComment = value
            _customCommentFlow.value = _customComment
        }

    /**
     * Starts as null because the backing field is still null when this initializer runs.
     */
    private val _customCommentFlow = MutableStateFlow(customComment)

    val customCommentFlow = _customCommentFlow.asStateFlow()

    /**
     * Lazy, so each access returns the same observer instance and it can be added to and removed
     * from a lifecycle consistently.
     */
    val appLifecycleObserver by lazy {
        LifecycleEventObserver { _, event ->
            when(event) {
                Lifecycle.Event.ON_CREATE -> onAppCreated()
                Lifecycle.Event.ON_DESTROY -> onAppDestroyed()
                else -> { /*DO_NOTHING*/ }
            }
        }
    }

    val mainScreenLifecycleObserver by lazy {
        LifecycleEventObserver { _, event ->
            when(event) {
                Lifecycle.Event.ON_CREATE -> onMainScreenCreated()
                Lifecycle.Event.ON_DESTROY -> onMainScreenDestroyed()
                else -> { /*DO_NOTHING*/ }
            }
        }
    }

    private var _commentsHistory: List<String> = listOf()
    var commentsHistory: List<String>
        get() = _commentsHistory
        private set(value) {
            _commentsHistory = value
            _commentsHistoryFlow.value = _commentsHistory
        }

    private val _commentsHistoryFlow = MutableStateFlow(commentsHistory)

    val commentsHistoryFlow = _commentsHistoryFlow.asStateFlow()

    private fun onAppCreated() {
        // Called with no argument, it writes null, so each app start begins without a custom
        // comment.
        saveComment()
        datastoreRepository.getStringFlow("photo_custom_message")
            .onEach {
                // Blank stored values become null, so consumers only need to check for null.
                customComment = if (it.isNullOrBlank()) {
                    null
                } else {
                    it
                }
            }
            .catch { /*DO NOTHING*/ }
            .launchIn(ioCoroutineScope)

        // History is stored as a JSON string array, and null or malformed JSON becomes an empty
        // list.
        datastoreRepository.getStringFlow("photo_custom_message_history")
            .onEach { historyJson ->
                commentsHistory = jsonToHistoryList(historyJson)
            }
            .catch { /*DO NOTHING*/ }
            .launchIn(ioCoroutineScope)

        eventsManager.eventFlow
            .onEach { event ->
                when(event) {
                    is AutoflyEvent.NewImageTaken -> {
                        handleNewImageTaken()
                    }
                    else -> { /*DO_NOTHING*/ }
                }
            }
            .catch { /*DO NOTHING*/ }
            .launchIn(ioCoroutineScope)
    }

    private fun onAppDestroyed() {
        saveComment()
        cancelScopes()
    }

    private fun onMainScreenCreated() {

    }

    private fun onMainScreenDestroyed() {

    }

    /**
     * This does not set customComment directly; the new value arrives only through the repository
     * flow collected in onAppCreated.
     */
    fun onCommentChanged(comment: String) {
        saveComment(comment)
    }

    private fun saveComment(comment: String? = null) {
        // Failures while saving are ignored
        ioCoroutineScope.launch(CoroutineExceptionHandler { _, _ -> }) {
            datastoreRepository.setString(
                "photo_custom_message",
                if (comment.isNullOrBlank()) {
                    null
                } else {
                    comment
                }
            )
        }
    }

    private fun handleNewImageTaken() {
        // Failures while updating the history are ignored
        ioCoroutineScope.launch(CoroutineExceptionHandler { _, _ -> }) {
            // Reads the history from the repository rather than using the in-memory
            // commentsHistory.
            var comments = jsonToHistoryList(
                datastoreRepository.getString("photo_custom_message_history")
            )
            val customMessage = customComment
            // A comment already in the list is skipped, not moved to the front: history [a, b]
            // with comment b stays [a, b].
            if (!customMessage.isNullOrBlank() && !comments.contains(customMessage)) {
                comments = comments.toMutableList()
                comments.add(0, customMessage)
                if (comments.size > MAX_HISTORY_SIZE) {
                    // With [a, b, c, d, e] and new comment f, the list becomes [f, a, b, c, d].
                    comments = comments.subList(0, MAX_HISTORY_SIZE)
                }
                datastoreRepository.setString(
                    "photo_custom_message_history",
                    gson.toJson(comments)
                )
            }
        }
    }

    /**
     * A null input parses as "[]"; parse errors and a JSON null both yield an empty list.
     */
    private fun jsonToHistoryList(historyJson: String?): List<String> {
        return runCatching {
            gson.fromJson<List<String>>(
                historyJson ?: "[]",
                object : TypeToken<List<String>>() {}.type,
            )
        }.getOrNull() ?: listOf()
    }
}
