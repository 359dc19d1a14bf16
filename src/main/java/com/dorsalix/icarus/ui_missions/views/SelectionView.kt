/*
 * A custom ConstraintLayout shows one RecyclerView that switches between three FastAdapter setups:
 * missions followed by an optional load-more button, flight tasks, and jobs. Callers push data
 * through setMissions, setFlightTasks or setJobs. Each of these swaps the RecyclerView adapter
 * only when the list type changes, then fills or clears the rows, toggles the empty label and sets
 * the load button. Row clicks, long clicks, load-more taps, button taps and scroll positions go
 * out through listener. The view is its own LifecycleOwner, resumed on attach and stepped back to
 * CREATED on detach.
 */
package com.dorsalix.icarus.ui_missions.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.IItem
import com.mikepenz.fastadapter.adapters.ItemAdapter
import com.mikepenz.fastadapter.binding.BindingViewHolder
import com.mikepenz.fastadapter.listeners.ClickEventHook
import com.dorsalix.icarus.core_common.ui.gone
import com.dorsalix.icarus.core_common.ui.visible
import com.dorsalix.icarus.core_common.ui.visibleElseGone
import com.dorsalix.icarus.core_models.local.mission.FlightTaskUIWrapper
import com.dorsalix.icarus.core_models.local.mission.JobUIWrapper
import com.dorsalix.icarus.core_models.local.mission.MissionUIWrapper
import com.dorsalix.icarus.core_models.rest.FlightTask
import com.dorsalix.icarus.core_models.rest.Mission
import com.dorsalix.icarus.core_sdk_architecture.mission.MissionLoadingType
import com.dorsalix.icarus.ui_common.databinding.ItemButtonBinding
import com.dorsalix.icarus.ui_common.items.ButtonItem
import com.dorsalix.icarus.ui_missions.R
import com.dorsalix.icarus.ui_missions.databinding.ViewSelectionBinding
import com.dorsalix.icarus.ui_missions.models.MissionSelectionListener
import com.dorsalix.icarus.ui_missions.views.items.FlightTaskItem
import com.dorsalix.icarus.ui_missions.views.items.JobItem
import com.dorsalix.icarus.ui_missions.views.items.MissionItem

class SelectionView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), LifecycleOwner {

    companion object {
        /**
         * Index of the first visible row at or below which the scroll-to-top button is hidden.
         */
        private const val SCROLL_TOP_POSITION = 5
        /**
         * Pixels of vertical scrolling, summed from dy since the last show or hide, needed before
         * the button is toggled.
         */
        private const val SCROLL_THRESHOLD_PX = 100
    }

    /**
     * Starts in INITIALIZED and moves only when the view is attached or detached outside edit
     * mode.
     */
    private val lifecycleRegistry = LifecycleRegistry(this)
    /**
     * Stays null in edit mode, and every use goes through ?., so in the layout preview all setters
     * do nothing.
     */
    private var _binding: ViewSelectionBinding? = null

    override val lifecycle: Lifecycle
        get() = lifecycleRegistry

    var listener: MissionSelectionListener? = null

    /**
     * Combines two sub-adapters in order: MissionItem rows come first, then at most one
     * ButtonItem. Mission item indices therefore equal adapter positions.
     */
    private var missionAdapter: FastAdapter<IItem<out RecyclerView.ViewHolder>>? = null
    private var missionItemAdapter: ItemAdapter<MissionItem>? = null
    private var taskItemAdapter: ItemAdapter<FlightTaskItem>? = null
    private var missionLoadMoreItemAdapter: ItemAdapter<ButtonItem>? = null
    private var taskAdapter: FastAdapter<FlightTaskItem>? = null

    private var jobsItemAdapter: ItemAdapter<JobItem>? = null
    private var jobsAdapter: FastAdapter<JobItem>? = null

    /**
     * Reset to 0 each time the button is shown or hidden, so each toggle needs a fresh run of
     * scrolling.
     */
    private var totalScrollDistance: Int = 0
    /**
     * Records which of the three adapters is attached, so the set methods swap the adapter only
     * when the list kind changes.
     */
    private var listType: ListType = ListType.MISSIONS

    /**
     * Assigned only in initMissionsRecycler, which runs only outside edit mode.
     */
    private lateinit var layoutManager: LinearLayoutManager

    init {
        // Edit mode inflates the plain layout for the preview and builds no binding, adapters or
        // listeners.
        if (!isInEditMode) {
            val inflater = LayoutInflater.from(context)
            _binding = ViewSelectionBinding.inflate(inflater, this, true)
            initViews()
        } else {
            LayoutInflater.from(context).inflate(R.layout.view_selection, this, true)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (!isInEditMode) {
            lifecycleRegistry.currentState = Lifecycle.State.RESUMED
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (!isInEditMode) {
            // A view that never reached a later state is left as it is. Otherwise it steps back to
            // CREATED, so a later attach can resume it again.
            if (lifecycleRegistry.currentState != Lifecycle.State.INITIALIZED) {
                lifecycleRegistry.currentState = Lifecycle.State.CREATED
            }
            // The binding is only inflated in init, so it is kept for a later attach.
        }
    }

    fun setLoadMissionButtonText(@StringRes textRes: Int) {
        _binding?.loadMissionButton?.text = context.getString(textRes)
    }

    private fun setLoadMissionVisibility(isVisible: Boolean) = _binding?.loadMissionButton?.visibleElseGone(isVisible)

    fun setInfoButtonVisibility(isVisible: Boolean) = _binding?.infoButton?.visibleElseGone(isVisible)

    fun setProgressVisibility(isVisible: Boolean) = _binding?.loadMissionProgress?.visibleElseGone(isVisible)

    /**
     * The button's customTag carries loadingType.storeKey, which the click hook in
     * initMissionsRecycler turns back with MissionLoadingType.fromKey. Setting a new one-item list
     * each time keeps at most one button, however often this is called.
     */
    fun setLoadMoreButtonVisibility(isVisible: Boolean, loadingType: MissionLoadingType) {
        if (isVisible) {
            missionLoadMoreItemAdapter?.setNewList(
                listOf(
                    ButtonItem(
                        titleRes = R.string.load_more,
                        customTag = loadingType.storeKey
                    )
                ),
                false
            )
        } else {
            missionLoadMoreItemAdapter?.clear()
        }
    }

    fun setJobs(
        jobs: List<JobUIWrapper>,
        scrollPosition: Int? = null,
        scrollOffset: Int? = null
    ) {
        // The scroll position is applied only after the new rows are set, and only when the list
        // is not empty.
        if (listType != ListType.JOBS) {
            listType = ListType.JOBS
            _binding?.missionsRecyclerView?.adapter = jobsAdapter
        }

        if (jobs.isNotEmpty()) {
            _binding?.missionEmptyLabel?.gone()
            jobsItemAdapter?.setNewList(jobs.map { JobItem(it) }, false)

            scrollToPosition(scrollPosition, scrollOffset)
        } else {
            jobsItemAdapter?.clear()
            _binding?.missionEmptyLabel?.visible()
            _binding?.missionEmptyLabel?.text = context.getString(R.string.no_jobs_yet)
        }

        // The load button is hidden for jobs whether or not the list is empty.
        setLoadMissionVisibility(false)
    }

    fun setFlightTasks(
        tasks: List<FlightTaskUIWrapper>,
        selectedFlightTask: FlightTask? = null,
        scrollPosition: Int? = null,
        scrollOffset: Int? = null
    ) {
        if (listType != ListType.TASKS) {
            listType = ListType.TASKS
            _binding?.missionsRecyclerView?.adapter = taskAdapter
        }

        if (tasks.isNotEmpty()) {
            _binding?.missionEmptyLabel?.gone()
            // A row is marked selected when its id equals the selected task's id.
            taskItemAdapter?.setNewList(tasks.map { FlightTaskItem(it, selectedFlightTask?.id == it.id) }, false)

            scrollToPosition(scrollPosition, scrollOffset)

            // The button shows only if a task is passed and it has a mission or is a wind turbine
            // inspection. With a null task, both checks come out false.
            setLoadMissionVisibility(selectedFlightTask?.mission != null || selectedFlightTask?.isWindTurbineInspection == true)
        } else {
            taskItemAdapter?.clear()
            _binding?.missionEmptyLabel?.visible()
            _binding?.missionEmptyLabel?.text = context.getString(R.string.no_flight_tasks_yet)

            setLoadMissionVisibility(false)
        }
    }


    fun setMissions(
        missions: List<MissionUIWrapper>,
        selectedMissionId: String? = null,
        isWaypoint: Boolean = true,
        scrollPosition: Int? = null,
        scrollOffset: Int? = null
    ) {
        if (listType != ListType.MISSIONS) {
            listType = ListType.MISSIONS
            _binding?.missionsRecyclerView?.adapter = missionAdapter
        }

        if (missions.isNotEmpty()) {
            _binding?.missionEmptyLabel?.gone()
            // A row is marked selected when its id equals selectedMissionId.
            missionItemAdapter?.setNewList(missions.map { MissionItem(it, selectedMissionId == it.id) }, false)

            scrollToPosition(scrollPosition, scrollOffset)

            // The button shows whenever any id is passed, even one that matches no row.
            setLoadMissionVisibility(selectedMissionId != null)
        } else {
            missionItemAdapter?.clear()
            _binding?.missionEmptyLabel?.visible()
            // isWaypoint picks which of the two empty-list messages is shown.
            _binding?.missionEmptyLabel?.text = context.getString(
                if (isWaypoint) R.string.no_missions_yet else R.string.no_smart_inspect_missions_yet
            )

            setLoadMissionVisibility(false)
        }
    }

    /**
     * The button rule matches setFlightTasks. Only the old and the new selected rows are rewritten
     * and notified. For example, a move from row 2 to row 5 sets row 2 false and row 5 true and
     * sends two notifications, while reselecting row 5 sends one. The index i is also the adapter
     * position, because taskItemAdapter is taskAdapter's only sub-adapter.
     */
    fun onTaskSelected(task: FlightTask) {
        setLoadMissionVisibility(task.mission != null || task.isWindTurbineInspection)
        taskItemAdapter?.itemList?.items?.let {
            it.forEachIndexed { i, item ->
                if (item.isTaskSelected || item.model.id == task.id) {
                    item.isTaskSelected = item.model.id == task.id
                    taskAdapter?.notifyAdapterItemChanged(i)
                }
            }
        }
    }

    /**
     * Unlike onTaskSelected, this shows the load button unconditionally. Indices line up with
     * missionAdapter positions because mission rows are its first sub-adapter.
     */
    fun onMissionSelected(mission: Mission) {
        setLoadMissionVisibility(true)
        missionItemAdapter?.itemList?.items?.let {
            it.forEachIndexed { i, item ->
                if (item.isMissionSelected || item.model.id == mission.id) {
                    item.isMissionSelected = item.model.id == mission.id
                    missionAdapter?.notifyAdapterItemChanged(i)
                }
            }
        }
    }

    fun scrollToSelectedMission() {
        // Scrolls to the selected row of the list currently shown (-1 when nothing is selected)
        if (listType == ListType.TASKS) taskItemAdapter?.itemList?.items?.let { items ->
            _binding?.missionsRecyclerView?.scrollToPosition(items.indexOfFirst { it.isTaskSelected })
        }
        if (listType == ListType.MISSIONS) missionItemAdapter?.itemList?.items?.let { items ->
            _binding?.missionsRecyclerView?.scrollToPosition(items.indexOfFirst { it.isMissionSelected })
        }
    }

    /**
     * Does nothing unless both values are given. The offset is in pixels from the list's top edge,
     * as reported by onScrollPositionUpdated, and it is applied through whichever layout manager
     * the list currently has.
     */
    fun scrollToPosition(position: Int?, offset: Int?) {
        if (position != null && offset != null) {
            (_binding?.missionsRecyclerView?.layoutManager as? LinearLayoutManager)
                ?.scrollToPositionWithOffset(position, offset)
        }
    }

    private fun initViews() {
        initMissionsRecycler()
        _binding?.loadMissionButton?.setOnClickListener {
            listener?.onLoadClick()
        }
        _binding?.infoButton?.setOnClickListener {
            listener?.onInfoClick()
        }
        _binding?.fabScrollToTop?.setOnClickListener {
            // When the scroll ends near the top, onScrolled hides the button again.
            _binding?.missionsRecyclerView?.smoothScrollToPosition(0)
        }
    }

    private fun initMissionsRecycler() {
        // Matches missionAdapter being attached below, so the first setMissions call does not
        // reassign it.
        listType = ListType.MISSIONS

        missionItemAdapter = ItemAdapter()
        missionLoadMoreItemAdapter = ItemAdapter()

        missionAdapter = FastAdapter.with(
            listOf(
                missionItemAdapter!!,
                missionLoadMoreItemAdapter!!
            )
        )

        taskItemAdapter = ItemAdapter()
        taskAdapter = FastAdapter.with(taskItemAdapter!!)

        jobsItemAdapter = ItemAdapter()
        jobsAdapter = FastAdapter.with(jobsItemAdapter!!)

        layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)

        _binding?.missionsRecyclerView?.adapter = missionAdapter
        _binding?.missionsRecyclerView?.layoutManager = layoutManager
        // With no item animator, the notifyAdapterItemChanged calls used for selection redraw rows
        // without change animations.
        _binding?.missionsRecyclerView?.itemAnimator = null

        // Only MissionItem rows report a click. Taps on the load-more row are handled by the event
        // hook below. Returning false leaves the click not consumed.
        missionAdapter?.onClickListener = { _, _, item, _ ->
            (item as? MissionItem)?.model?.id?.let { listener?.onMissionClick(it) }
            false
        }

        // Binds the click hook to the inner button of ButtonItem rows. Other view holders return
        // null and get no hook.
        missionAdapter?.addEventHook(object : ClickEventHook<ButtonItem>() {
            override fun onBind(viewHolder: RecyclerView.ViewHolder): View? =
                if (viewHolder is BindingViewHolder<*>) {
                    (viewHolder.binding as? ItemButtonBinding)?.button
                } else {
                    null
                }

            override fun onClick(
                v: View,
                position: Int,
                fastAdapter: FastAdapter<ButtonItem>,
                item: ButtonItem
            ) {
                // A button with no customTag reports nothing.
                item.customTag?.let {
                    listener?.onLoadMoreClick(MissionLoadingType.fromKey(it))
                }
            }
        })

        taskAdapter?.onClickListener = { _, _, item, _ ->
            listener?.onTaskClick(item.model.id)
            false
        }

        taskAdapter?.onLongClickListener = { view, _, item, _ ->
            listener?.onTaskLongClick(item.model, view)
            false
        }

        jobsAdapter?.onClickListener = { _, _, item, _ ->
            listener?.onJobClick(item.model)
            false
        }

        _binding?.missionsRecyclerView?.addOnScrollListener(
            object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)

                    val layoutManager = recyclerView.layoutManager as? LinearLayoutManager
                    // If the list is empty, the first visible position is RecyclerView.NO_POSITION
                    // (-1) and no view is found, so (-1, 0) is reported.
                    val firstVisibleItemPosition = layoutManager?.findFirstVisibleItemPosition() ?: 0
                    // The first visible row's top is negative when it is partly scrolled off. For
                    // example, (7, -40) later restores the same spot through scrollToPosition(7,
                    // -40).
                    val scrollTopOffset = layoutManager?.findViewByPosition(firstVisibleItemPosition)?.top ?: 0
                    listener?.onScrollPositionUpdated(firstVisibleItemPosition, scrollTopOffset)

                    totalScrollDistance += dy

                    // Show the scroll-to-top button after scrolling down far enough, hide it when scrolling back up or near the top
                    when {
                        // Example: four downward events of dy 30 sum to 120. That is more than
                        // 100, so if the first visible row is 8 (above 5), the button shows and
                        // the sum resets. While the first visible row is 5 or less, the second
                        // branch hides the button and resets the sum on every scroll event.
                        totalScrollDistance > SCROLL_THRESHOLD_PX && firstVisibleItemPosition > SCROLL_TOP_POSITION -> {
                            _binding?.fabScrollToTop?.show()
                            totalScrollDistance = 0
                        }
                        totalScrollDistance < -SCROLL_THRESHOLD_PX || firstVisibleItemPosition <= SCROLL_TOP_POSITION -> {
                            _binding?.fabScrollToTop?.hide()
                            totalScrollDistance = 0
                        }
                    }
                }
            }
        )
    }

    /**
     * Names the adapter now attached: missionAdapter, taskAdapter or jobsAdapter.
     */
    enum class ListType {
        MISSIONS,
        TASKS,
        JOBS;
    }
}
