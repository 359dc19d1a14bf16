/*
 * Shows a popup list of data-fetch progress rows, one per FetchingStatus kind, fed by the event
 * flow of AutoflyEventsManager. When no rows remain or the network is down, it shows a fallback
 * message instead. Incoming FetchingStatusChange events update statusStates and start timers that
 * later remove rows. Every change to the adapter or to visibility goes through updateQueue, a
 * channel drained on the main thread one update at a time with a pause between updates. Attach
 * moves the lifecycle to RESUMED, which starts event collection; detach cancels and clears the
 * scope and moves the lifecycle to DESTROYED.
 */
package com.dorsalix.icarus.ui_common

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Lifecycle.State
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorsalix.icarus.core_common.NetworkConnectivityManager
import com.dorsalix.icarus.core_common.app_events.AutoflyEventsManager
import com.dorsalix.icarus.core_common.cancelScope
import com.dorsalix.icarus.core_common.color
import com.dorsalix.icarus.core_common.repeatingFlow
import com.dorsalix.icarus.core_common.setTint
import com.dorsalix.icarus.core_common.ui.invisible
import com.dorsalix.icarus.core_common.ui.visible
import com.dorsalix.icarus.core_models.local.AutoflyEvent
import com.dorsalix.icarus.core_models.local.DataFetchStatus
import com.dorsalix.icarus.core_models.local.FetchingStatus
import com.dorsalix.icarus.ui_common.databinding.ViewEventsPopupBinding
import com.dorsalix.icarus.ui_common.items.EventItem
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.adapters.ItemAdapter
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import org.koin.java.KoinJavaComponent

/**
 * A fixed string key for each FetchingStatus subtype. It keys both statusStates and the EventItem
 * rows, so two statuses of the same subtype share one row and one map entry.
 */
internal val FetchingStatus.identifier: String
    get() = when (this) {
        is FetchingStatus.Session -> "Session"
        is FetchingStatus.User -> "User"
        is FetchingStatus.Teams -> "Teams"
        is FetchingStatus.Company -> "Company"
        is FetchingStatus.Devices -> "Devices"
        is FetchingStatus.Missions -> "Missions"
        is FetchingStatus.FlightTasks -> "FlightTasks"
        is FetchingStatus.Jobs -> "Jobs"
    }

class   EventsPopup @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    ConstraintLayout(context, attrs, defStyleAttr), LifecycleOwner {

    private val lifecycleRegistry = LifecycleRegistry(this)
    override val lifecycle: Lifecycle get() = lifecycleRegistry

    private val eventsManager: AutoflyEventsManager by KoinJavaComponent.inject(AutoflyEventsManager::class.java)
    private val networkManager: NetworkConnectivityManager by KoinJavaComponent.inject(NetworkConnectivityManager::class.java)
    /**
     * Maps identifier to the latest status and its pending jobs. An entry is removed when its
     * loading timeout or its result display time ends.
     */
    internal val statusStates = mutableMapOf<String, FetchingStatusState>()

    private var _binding: ViewEventsPopupBinding? = null
    /**
     * A main-thread scope with a SupervisorJob, so one failing child does not cancel its siblings.
     * It stays null in edit mode, which makes every scope?.launch a no-op there.
     */
    internal var scope: CoroutineScope? = null
    private var itemAdapter: ItemAdapter<EventItem>? = null
    private var adapter: FastAdapter<EventItem>? = null
    private var layoutManager: LinearLayoutManager? = null
    /**
     * With unlimited capacity, trySend succeeds while the channel is open. The single consumer in
     * initViews runs the lambdas in send order.
     */
    private val updateQueue = Channel<suspend () -> Unit>(Channel.UNLIMITED)

    var isLightMode: Boolean = true
    /**
     * Set on the first FetchingStatusChange and never reset in this class. It decides whether an
     * empty list means all fetches finished or that nothing has arrived yet.
     */
    internal var eventsReceived = false

    private val binding: ViewEventsPopupBinding
        get() = _binding!!

    init {
        if (!isInEditMode) {
            _binding = ViewEventsPopupBinding.inflate(LayoutInflater.from(context), this, true)
            // The scope is created before initViews, which launches the queue consumer, the timers
            // and the periodic check into it.
            scope = CoroutineScope(Dispatchers.Main + SupervisorJob())
            initViews()
        } else {
            LayoutInflater.from(context).inflate(R.layout.view_events_popup, this, true)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (!isInEditMode)
            lifecycleRegistry.currentState = State.RESUMED
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (!isInEditMode) {
            scope.cancelScope()
            scope = null
            if (lifecycleRegistry.currentState != State.INITIALIZED)
                // Moving to DESTROYED also cancels lifecycleScope, which stops the event
                // collection started in initViews.
                lifecycleRegistry.currentState = State.DESTROYED
            _binding = null
        }
    }

    private fun initViews() {
        layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        itemAdapter = ItemAdapter<EventItem>()
        adapter = FastAdapter.with(itemAdapter!!)

        binding.recyclerView.layoutManager = layoutManager
        binding.recyclerView.itemAnimator = null
        binding.recyclerView.adapter = adapter

        binding.card.setCardBackgroundColor(context.color(if (isLightMode) R.color.white else R.color.black))

        val eventFlow = eventsManager.eventFlow

        // repeatOnLifecycle collects only while the lifecycle is RESUMED, that is, after attach.
        // catch {} swallows upstream errors, so a failing flow just completes.
        lifecycleScope.launch { // Collect events while the view is resumed
            repeatOnLifecycle(State.RESUMED) {
                eventFlow.catch {}.collect { event ->
                    when (event) {
                        is AutoflyEvent.FetchingStatusChange -> {
                            eventsReceived = true

                            val dataFetchStatus = event.endpoint

                            val itemIdentifier = dataFetchStatus.identifier

                            val status = dataFetchStatus.dataFetchStatus

                            // This is checked before getOrPut. For a new key, getOrPut stores the
                            // incoming LOADING status, and the duplicate-loading check below would
                            // otherwise drop the very first event.
                            val isNewState = !statusStates.containsKey(itemIdentifier)

                            val dataFetchStatusState = statusStates.getOrPut(itemIdentifier) {
                                FetchingStatusState(
                                    dataFetchStatus
                                )
                            }

                            when (status) {
                                DataFetchStatus.LOADING -> {

                                    //ignoring event when it is already loading
                                    if (!isNewState && dataFetchStatusState.status.dataFetchStatus == DataFetchStatus.LOADING)
                                        return@collect

                                    // Cancel the existing job
                                    dataFetchStatusState.job?.cancel()
                                    // Any earlier loading timer or result removal timer is
                                    // cancelled, so it cannot remove the row that is about to be
                                    // shown again.
                                    dataFetchStatusState.displayJob?.cancel()
                                    dataFetchStatusState.status = dataFetchStatus
                                    displayStatus(dataFetchStatusState.status)
                                    // Example: Devices LOADING at 0 s shows a spinner row. A
                                    // second LOADING at 4 s is ignored, so this timer is not
                                    // restarted. If no ERROR or SUCCESS has arrived by 10 s, the
                                    // row and the map entry are removed.
                                    dataFetchStatusState.job = scope?.launch {
                                        delay(LOADING_TIMEOUT_MS)

                                        if (dataFetchStatusState.status.dataFetchStatus == DataFetchStatus.LOADING) {
                                            //removing status if it's still loading after the timeout
                                            removeStatus(dataFetchStatusState.status)
                                            statusStates.remove(itemIdentifier)
                                        }
                                    }
                                }

                                DataFetchStatus.ERROR,
                                DataFetchStatus.SUCCESS -> {
                                    dataFetchStatusState.job?.cancel()
                                    dataFetchStatusState.displayJob?.cancel()

                                    // Storing the result status means a later LOADING is no longer
                                    // treated as a duplicate and starts a fresh spinner row.
                                    dataFetchStatusState.status = dataFetchStatus

                                    displayStatus(event.endpoint)
                                    // Example: Devices SUCCESS at 4 s turns the row green and
                                    // removes it at 7 s. A new Devices event before then cancels
                                    // this removal.
                                    dataFetchStatusState.displayJob = scope?.launch {

                                        delay(RESULT_TIMEOUT_MS)

                                        removeStatus(event.endpoint)

                                        statusStates.remove(itemIdentifier)
                                    }
                                }
                            }
                        }

                        else -> Unit
                    }
                }
            }
        }

        // Applies queued UI updates one at a time
        scope?.launch(
            CoroutineExceptionHandler { coroutineContext, throwable ->
                // do nothing
            }
        ) {
            // Suspends until an update arrives. The channel is never closed in this class, so the
            // loop runs as long as its coroutine does.
            for (update in updateQueue) {
                update()
                // The pause spaces out consecutive UI changes, so a burst of N queued updates
                // takes at least about N × 300 ms to apply. An update that enqueues another, as
                // displayStatus does, places it behind everything already waiting.
                delay(QUEUE_UPDATE_WAIT_MS)
            }
        }

        scope?.let {
            // Calls updateMessageIfNeed on each value that repeatingFlow(5000) emits, so the
            // fallback message is rechecked even when no fetch events arrive.
            repeatingFlow(5000).onEach {
                updateMessageIfNeed()
            }.catch {
                // do nothing
            }.launchIn(it)
        }

        // Queues an initial check, so the progress or no-connection state appears before any event
        // does.
        updateMessageIfNeed()
    }

    private fun createEventItem(
        dataFetchStatus: FetchingStatus
    ): EventItem {
        val itemIdentifier = dataFetchStatus.identifier

        // Result rows colour their text red or green, but every icon and the loading text use this
        // mode-dependent colour.
        val defaultTextColor = if (isLightMode) R.color.black else R.color.white

        return when (dataFetchStatus.dataFetchStatus) {
            DataFetchStatus.LOADING -> {
                EventItem(
                    eventIdentifier = itemIdentifier,
                    iconRes = null,
                    isLoading = true,
                    text = "Loading $itemIdentifier...",
                    textColorRes = defaultTextColor,
                    iconColorRes = defaultTextColor
                )
            }

            DataFetchStatus.ERROR -> {
                EventItem(
                    eventIdentifier = itemIdentifier,
                    iconRes = R.drawable.ic_cancel_24px,
                    isLoading = false,
                    text = "Failed to load $itemIdentifier",
                    textColorRes = R.color.red,
                    iconColorRes = defaultTextColor
                )
            }

            DataFetchStatus.SUCCESS -> {
                EventItem(
                    eventIdentifier = itemIdentifier,
                    iconRes = R.drawable.ic_success,
                    isLoading = false,
                    text = "$itemIdentifier loaded successfully",
                    textColorRes = R.color.green,
                    iconColorRes = defaultTextColor
                )
            }
        }
    }

    /**
     * This only queues the check; visibility is decided when the lambda runs, from the network
     * state and row count at that moment. With no network, the orange no-connection message shows.
     * With network and rows, the list shows. With no rows after any event, the green data_fetched
     * message shows. With no rows and no events, the progress group shows.
     */
    private fun updateMessageIfNeed() {
        updateQueue.trySend {
            val hasInternetConnection = networkManager.isNetworkAvailable()

            if (hasInternetConnection) {
                val adapterItemCount = itemAdapter?.adapterItemCount

                if (adapterItemCount == 0) {
                    if (eventsReceived) {
                        binding.progressGroup.invisible()
                        binding.recyclerView.invisible()

                        binding.messageGroup.visible()

                        binding.icon.setImageResource(R.drawable.ic_success)

                        binding.icon.setTint(R.color.autofly_green)

                        binding.label.text = context.getString(R.string.data_fetched)
                    } else {
                        binding.progressGroup.visible()
                        binding.recyclerView.invisible()

                        binding.messageGroup.invisible()
                    }
                } else {
                    binding.progressGroup.invisible()
                    binding.recyclerView.visible()

                    binding.messageGroup.invisible()
                }
            } else {
                binding.progressGroup.invisible()
                binding.recyclerView.invisible()

                binding.messageGroup.visible()

                binding.icon.setImageResource(R.drawable.ic_cancel_24px)

                binding.icon.setTint(R.color.orange)

                binding.label.text = context.getString(R.string.no_internet_connection)
            }
        }
    }

    internal fun displayStatus(dataFetchStatus: FetchingStatus) {
        updateQueue.trySend {

            // Rows are matched by identifier, so a later status of the same kind replaces its row
            // in place via set instead of adding a second row.
            val itemPosition = itemAdapter?.itemList?.items?.indexOfFirst { item ->
                item.eventIdentifier == dataFetchStatus.identifier
            }

            val item = createEventItem(dataFetchStatus)
            if (itemPosition != null && itemPosition != -1) {
                itemAdapter?.set(itemPosition, item)
            } else {
                itemAdapter?.add(item)
            }

            // Enqueues the fallback-message check behind this change, so it sees the updated row
            // count.
            updateMessageIfNeed()
        }
    }

    internal fun removeStatus(dataFetchStatus: FetchingStatus) {
        updateQueue.trySend {
            val itemPosition = itemAdapter?.itemList?.items?.indexOfFirst { item ->
                item.eventIdentifier == dataFetchStatus.identifier
            }

            // A row that is already gone is ignored, and the message check still runs.
            if (itemPosition != null && itemPosition != -1) {
                itemAdapter?.remove(itemPosition)
            }

            updateMessageIfNeed()
        }
    }

    companion object {
        /**
         * Times in ms: a LOADING row lasts up to 10 s without a result, a result row stays for 3
         * s, and queued UI updates are spaced 300 ms apart.
         */
        private const val LOADING_TIMEOUT_MS = 10000L
        private const val QUEUE_UPDATE_WAIT_MS = 300L
        private const val RESULT_TIMEOUT_MS = 3000L
    }
}
