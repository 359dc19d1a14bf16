/*
 * Shows a paged list of flight logs and lets the user sync every log or a single one. Each action
 * is passed to the injected flight log manager, and each sync request is also reported as an
 * event. The manager's lifecycle observer is attached to the view lifecycle in onViewCreated and
 * removed in onDestroyView. initViews builds the list and listeners before initObservers starts
 * collecting the manager's four flows (log list, uploading flag, upload progress, errors), each of
 * which redraws one part of the screen. A scroll listener asks the manager for the next page as
 * the user nears the end of the list.
 */
package com.dorsalix.icarus.ui_flight_logs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.IItem
import com.mikepenz.fastadapter.adapters.ItemAdapter
import com.mikepenz.fastadapter.listeners.ClickEventHook
import com.dorsalix.icarus.core_common.app_events.AutoflyEventsManager
import com.dorsalix.icarus.core_common.base.BaseBindingFragment
import com.dorsalix.icarus.core_common.hideSystemUI
import com.dorsalix.icarus.core_common.ui.gone
import com.dorsalix.icarus.core_common.ui.visible
import com.dorsalix.icarus.core_common.ui.visibleElseGone
import com.dorsalix.icarus.core_models.local.AutoflyEvent
import com.dorsalix.icarus.core_sdk_architecture.flight_logs_repo.AutoflyFlightLogsManager
import com.dorsalix.icarus.ui_common.CommonPopups
import com.dorsalix.icarus.ui_flight_logs.databinding.FragmentFlightLogsBinding
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.launch
import org.koin.java.KoinJavaComponent.inject

class FlightLogsFragment : BaseBindingFragment<FragmentFlightLogsBinding>(FragmentFlightLogsBinding::inflate) {
    companion object {
        /**
         * Distance from the end of the list, counted in items, at which the next page is
         * requested.
         */
        private const val VISIBILITY_THRESHOLD = 5
    }

    /**
     * Holds the log list, sync actions, paging state and status flows; Koin's inject resolves it
     * lazily on first access.
     */
    internal val flightLogManager: AutoflyFlightLogsManager by inject(AutoflyFlightLogsManager::class.java)
    private val eventsManager: AutoflyEventsManager by inject(AutoflyEventsManager::class.java)

    /**
     * Created in initViews and null before then, so every use goes through a safe call.
     */
    var itemAdapter: ItemAdapter<IItem<out RecyclerView.ViewHolder>>? = null
    private var adapter: FastAdapter<IItem<out RecyclerView.ViewHolder>>? = null
    private var layoutManager: LinearLayoutManager? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        activity?.hideSystemUI()
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Ties the manager's observer to this view's lifecycle; onDestroyView removes it again to
        // match this call.
        viewLifecycleOwner.lifecycle.addObserver(flightLogManager.logsScreenLifecycleObserver)
        initViews()
        initObservers()
    }

    override fun onDestroyView() {
        // scrollListener is a fragment field that outlives the view, so it is detached before the
        // view is destroyed.
        binding.recyclerView.removeOnScrollListener(scrollListener)
        viewLifecycleOwner.lifecycle.removeObserver(flightLogManager.logsScreenLifecycleObserver)
        super.onDestroyView()
    }

    private fun initViews() {
        binding.backRight.setOnClickListener {
            requireActivity().onBackPressedDispatcher.onBackPressed()
        }

        binding.syncAll.setOnClickListener {
            // The event is sent before the manager starts the sync; "all" marks a request covering
            // every log.
            eventsManager.provideEvent(
                AutoflyEvent.FlightLogSyncRequested(
                    "all",
                    "logs_screen"
                )
            )
            flightLogManager.onSyncAllClicked()
        }
        binding.refresh.setOnClickListener {
            flightLogManager.refresh()
        }
        itemAdapter = ItemAdapter()
        adapter = FastAdapter.with(itemAdapter!!)
        layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        binding.recyclerView.adapter = adapter
        binding.recyclerView.layoutManager = layoutManager
        // With no item animator, each full list replacement from the log flow is drawn without
        // change animations.
        binding.recyclerView.itemAnimator = null

        binding.recyclerView.addOnScrollListener(scrollListener)

        // The hook binds only to the sync button of FlightLogItem rows; for any other view holder
        // onBind returns null, so no hook is attached.
        adapter?.addEventHook(object : ClickEventHook<FlightLogItem>() {
            override fun onBind(viewHolder: RecyclerView.ViewHolder): View? {
                return if (viewHolder is FlightLogItem.ViewHolder) viewHolder.binding?.sync else null
            }

            override fun onClick(
                v: View,
                position: Int,
                fastAdapter: FastAdapter<FlightLogItem>,
                item: FlightLogItem
            ) {
                // A tap on a log whose model is already loading sends neither an event nor a new
                // sync request.
                if (!item.model.isLoading) {
                    eventsManager.provideEvent(
                        AutoflyEvent.FlightLogSyncRequested(
                            "single",
                            "logs_screen"
                        )
                    )
                    flightLogManager.onSyncLogClick(item.model)
                }
            }
        })

        // The popup has a single entry, so any non-null index means sync was chosen; the handler
        // returns false, so the long click is not marked as handled.
        adapter?.onLongClickListener = { v, _, item, _ ->
            if (item is FlightLogItem) {
                CommonPopups.showSingleSelectPopup(
                    anchor = v,
                    values = listOf(getString(R.string.sync_)),
                    initValuePosition = -1,
                ) { index ->
                    if (index != null && !item.model.isLoading) flightLogManager.onSyncLogClick(item.model)
                }
            }
            false
        }
    }

    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            // Only a downward scroll (positive dy) can bring the end of the list closer, so upward
            // and zero scrolls stop here.
            if (dy <= 0) return

            val layoutManager = recyclerView.layoutManager as? LinearLayoutManager ?: return

            val totalCount = layoutManager.itemCount
            val lastVisiblePosition = layoutManager.findLastVisibleItemPosition()

            // Load the next page once the last visible item is within VISIBILITY_THRESHOLD of the end
            if (flightLogManager.isLoadingMore) return
            // With 20 items, positions 15 and beyond trigger loading (20 - 5). A non-zero count
            // keeps an empty list from requesting pages.
            if (flightLogManager.hasMorePages && totalCount > 0 &&
                lastVisiblePosition >= totalCount - VISIBILITY_THRESHOLD
            ) {
                flightLogManager.loadNextPage()
            }
        }
    }

    private fun initObservers() {
        val logsOwner = viewLifecycleOwner
        logsOwner.lifecycleScope.launch {
            // Collection runs only while the view is resumed; it is cancelled on pause and a fresh
            // collect starts on each resume.
            logsOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                flightLogManager.flightLogsFlow
                    .catch { }
                    .collect { flightLogs ->
                        if (flightLogs != null) {
                            itemAdapter?.set(flightLogs.map { FlightLogItem(it) })
                            binding.emptyLabel.visibleElseGone(flightLogs.isEmpty())
                        } else {
                            binding.emptyLabel.gone()
                        }
                    }
            }
        }
        val uploadingOwner = viewLifecycleOwner
        uploadingOwner.lifecycleScope.launch {
            uploadingOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                flightLogManager.isUploadingLogsFlow
                    .catch { }
                    .collect { isLoading ->
                        binding.loadingContainer.visibleElseGone(isLoading && !flightLogManager.isLoadingMore)
                    }
            }
        }
        val progressOwner = viewLifecycleOwner
        progressOwner.lifecycleScope.launch {
            progressOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                flightLogManager.uploadProgressFlow
                    .catch { }
                    .collect { progress ->
                        if (progress != null && flightLogManager.isUploadingLogs) {
                            binding.syncProgressLabel.text = "${progress.currentIndex} from ${progress.totalFilesCount}"
                            binding.syncProgressLabel.visible()
                        } else {
                            binding.syncProgressLabel.gone()
                        }
                    }
            }
        }
        val errorOwner = viewLifecycleOwner
        errorOwner.lifecycleScope.launch {
            errorOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                flightLogManager.errorFlow
                    .catch { }
                    .collect {
                        // Each emitted error value is passed to showToast as it arrives.
                        showToast(it)
                    }
            }
        }
    }
}
