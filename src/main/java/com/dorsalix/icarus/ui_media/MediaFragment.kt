/*
 * Runs a media browser screen on two RecyclerViews fed by FastAdapter ItemAdapters, one horizontal
 * for folders and one vertical for session rows, plus a Compose overlay that draws the sync
 * reducer's state. Collaborators are built lazily by provider objects. The media manager and
 * folder picker follow the fragment lifecycle through onCreate and onDestroy, while adapters, the
 * back callback and the collectors are set up in onViewCreated against the view lifecycle.
 * Collectors launched in initObservers call back into toListItem, listIndexOfSession, updateItem
 * and updateSyncButtonVisibility to rebuild rows and the sync button.
 */
package com.dorsalix.icarus.ui_media

import android.os.Bundle
import android.view.View
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorsalix.icarus.core_common.app_events.AutoflyEventsManager
import com.dorsalix.icarus.core_common.base.BaseBindingFragment
import com.dorsalix.icarus.core_common.isServiceRunning
import com.dorsalix.icarus.core_common.ui.visibleElseGone
import com.dorsalix.icarus.core_sdk_architecture.media.AutoflyMediaManager
import com.dorsalix.icarus.core_sdk_architecture.media.models.AutoflyMedia
import com.dorsalix.icarus.core_sdk_architecture.media.models.AutoflyMediaType
import com.dorsalix.icarus.core_sdk_architecture.media.models.AutoflySession
import com.dorsalix.icarus.core_sdk_architecture.media.models.FileItem
import com.dorsalix.icarus.core_sdk_architecture.media.models.SessionItemModel
import com.dorsalix.icarus.core_sdk_architecture.media.models.StartSyncError
import com.dorsalix.icarus.ui_common_compose.theme.AppTheme
import com.dorsalix.icarus.ui_media.databinding.FragmentSessionsBinding
import com.dorsalix.icarus.ui_media.databinding.ItemMediaThumbnailCellBinding
import com.dorsalix.icarus.ui_media.sync.SyncReducer
import com.dorsalix.icarus.ui_media.sync.SyncUiState
import com.dorsalix.icarus.ui_media.sync.UploadSyncOverlay
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.GenericItem
import com.mikepenz.fastadapter.adapters.ItemAdapter
import com.mikepenz.fastadapter.binding.BindingViewHolder
import com.mikepenz.fastadapter.listeners.ClickEventHook
import com.mikepenz.fastadapter.listeners.LongClickEventHook
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.launch

/**
 * The media screen: the folders of the phone's storage (or the drone's card) on top, their media
 * grouped into sessions below, selection of single files, and the sync of folders to the cloud.
 * Its collectors, producers and dialogs are the classes beside it in this package.
 */
class MediaFragment : BaseBindingFragment<FragmentSessionsBinding>(FragmentSessionsBinding::inflate) {

    /**
     * Built on first use; onCreate always reaches it when registering its lifecycle observer, so
     * it exists before any view does.
     */
    internal val mediaManager: AutoflyMediaManager<*> by lazy { AutoflyMediaManagerProvider(this, null, null).invoke() }
    private val eventsManager: AutoflyEventsManager by lazy { AutoflyEventsManagerProvider(this, null, null).invoke() }
    internal val syncReducer: SyncReducer by lazy { SyncReducerProvider(this, null, null).invoke() }
    internal val selectionViewModel: MediaSelectionViewModel by lazy {
        MediaSelectionViewModelProducer(this, null, { ThisFragmentProducer(this).invoke() }, null, null).invoke()
    }
    /**
     * First created in onCreate; its onCreate and onDestroy calls are paired with the fragment's
     * lifecycle, not the view's.
     */
    internal val directoryPickerViewModel: DirectoryPickerViewModel by lazy {
        DirectoryPickerViewModelProvider(this, null, { OwnerFragmentProducer(this).invoke() }, null, null).invoke()
    }

    /**
     * One instance for the fragment's life; it is added again against each new viewLifecycleOwner
     * in onViewCreated, and the dispatcher drops it when that view lifecycle is destroyed.
     */
    internal val selectionBackCallback = SelectionBackCallback(this)

    /**
     * These fields are replaced in initViews for every new view and stay null until the first view
     * is built, hence the safe calls elsewhere.
     */
    internal var itemAdapter: ItemAdapter<GenericItem>? = null
    internal var adapter: FastAdapter<GenericItem>? = null
    internal var layoutManager: LinearLayoutManager? = null
    internal var directoriesItemsAdapter: ItemAdapter<DirectoryItem>? = null
    internal var directoriesLayoutManager: LinearLayoutManager? = null

    internal var savedScrollPosition: Int = 0
    internal var savedDirsScrollPosition: Int = 0
    /**
     * Initial value handed to the overlay's collectAsState until syncReducer.state emits.
     */
    internal var latestSyncUiState: SyncUiState = SyncUiState()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The type argument indexes AutoflyMediaType.entries by position: 0 picks the first entry,
        // a missing key also reads as 0, and an index past the last entry throws. Without an
        // arguments bundle, initType is not called at all.
        arguments?.let { mediaManager.initType(AutoflyMediaType.entries[it.getInt("type")]) }
        // Paired with the removeObserver in onDestroy; the view-scoped observer is handled
        // separately in onViewCreated and onDestroyView.
        lifecycle.addObserver(mediaManager.mediaFragmentLifecycleObserver)
        directoryPickerViewModel.onCreate()
    }

    override fun onDestroy() {
        lifecycle.removeObserver(mediaManager.mediaFragmentLifecycleObserver)
        directoryPickerViewModel.onDestroy()
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewLifecycleOwner.lifecycle.addObserver(mediaManager.mediaFragmentViewLifecycleObserver)
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, selectionBackCallback)
        // initViews must run first, because fragment methods reached from collectors, such as
        // updateItem and listIndexOfSession, read the adapters it creates.
        initViews()
        initObservers()
    }

    override fun onDestroyView() {
        // findFirstVisibleItemPosition gives -1 for an empty list, so the value is clamped to 0,
        // and a missing layout manager also yields 0. Example: a list scrolled to row 12 saves 12,
        // an empty one saves 0.
        savedScrollPosition = layoutManager?.findFirstVisibleItemPosition()?.coerceAtLeast(0) ?: 0
        savedDirsScrollPosition = directoriesLayoutManager?.findFirstVisibleItemPosition()?.coerceAtLeast(0) ?: 0
        viewLifecycleOwner.lifecycle.removeObserver(mediaManager.mediaFragmentViewLifecycleObserver)
        super.onDestroyView()
    }

    private fun initViews() {
        // Both back buttons go through the dispatcher, so they reach the same registered
        // callbacks, selectionBackCallback included, as a system back press.
        val back = View.OnClickListener { requireActivity().onBackPressedDispatcher.onBackPressed() }
        binding.back.setOnClickListener(back)
        binding.backRight.setOnClickListener(back)
        binding.dirsBackButton.setOnClickListener { directoryPickerViewModel.onBackClicked() }
        binding.deselectAllFolders.setOnClickListener { directoryPickerViewModel.deselectAllFolders() }
        binding.deselectAllMedia.setOnClickListener { selectionViewModel.clearSelection() }
        binding.deleteSelected.setOnClickListener {
            DeleteMediaConfirmDialog.show(this, binding.deleteSelectedLabel.text.toString())
        }
        // Registering for the same key on a later view replaces the earlier listener instead of
        // adding a second one.
        childFragmentManager.setFragmentResultListener(DeleteMediaConfirmDialog.RESULT_KEY, this) { _, result ->
            if (result.getBoolean(DeleteMediaConfirmDialog.KEY_CONFIRMED)) {
                // The selection is copied with toList before deletion starts and is cleared only
                // in the completion callback, so the set being deleted does not follow later
                // selection changes.
                mediaManager.deleteMediaFiles(selectionViewModel.selectedFiles.toList()) {
                    selectionViewModel.clearSelection()
                }
            }
        }
        binding.syncAllAndDelete.setOnClickListener { onSyncClicked() }

        directoriesItemsAdapter = ItemAdapter()
        directoriesLayoutManager = LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
        binding.directories.layoutManager = directoriesLayoutManager
        binding.directories.adapter = FastAdapter.with(directoriesItemsAdapter!!)

        itemAdapter = ItemAdapter()
        adapter = FastAdapter.with(itemAdapter!!)
        layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        binding.sessionRecyclerView.layoutManager = layoutManager
        binding.sessionRecyclerView.adapter = adapter
        // Without an item animator, notifyAdapterItemChanged from updateItem redraws the row in
        // place, with no change animation.
        binding.sessionRecyclerView.itemAnimator = null
        // Click and long-click hooks attach to the six cell roots of each thumbnails row.
        // thumbnailCells yields null for every other row type, so those rows get no listener from
        // these hooks.
        adapter?.addEventHook(object : ClickEventHook<GenericItem>() {
            override fun onBindMany(viewHolder: RecyclerView.ViewHolder): List<View>? =
                viewHolder.thumbnailCells()?.map { it.root }

            override fun onClick(v: View, position: Int, fastAdapter: FastAdapter<GenericItem>, item: GenericItem) {
                val media = (item as? SessionThumbnailsItem)?.mediaOf(v) ?: return
                selectionViewModel.clicked(media)
            }
        })
        adapter?.addEventHook(object : LongClickEventHook<GenericItem>() {
            override fun onBindMany(viewHolder: RecyclerView.ViewHolder): List<View>? =
                viewHolder.thumbnailCells()?.map { it.root }

            override fun onLongClick(v: View, position: Int, fastAdapter: FastAdapter<GenericItem>, item: GenericItem): Boolean {
                // Returning true consumes a long press on a cell with a file; false leaves it
                // unconsumed when the cell maps to no file.
                val media = (item as? SessionThumbnailsItem)?.mediaOf(v) ?: return false
                selectionViewModel.longClicked(media)
                return true
            }
        })
        adapter?.addEventHook(object : ClickEventHook<GenericItem>() {
            override fun onBind(viewHolder: RecyclerView.ViewHolder): View? =
                ((viewHolder as? BindingViewHolder<*>)?.binding as? com.dorsalix.icarus.ui_media.databinding.ItemSessionActionsBinding)?.root

            override fun onClick(v: View, position: Int, fastAdapter: FastAdapter<GenericItem>, item: GenericItem) {
                val actions = (item as? SessionActionsItem)?.actionsSession ?: return
                // Rows carry only the session id, so the full session is looked up in
                // localSessions. A tap is ignored when the session is not there, or when it is
                // already synced or syncing.
                val session = mediaManager.localSessions.firstOrNull { it.session == actions.session } ?: return
                if (!actions.isSynced && !actions.isSyncing) mediaManager.onSessionSyncClick(session)
            }
        })
        adapter?.addEventHook(object : ClickEventHook<GenericItem>() {
            override fun onBind(viewHolder: RecyclerView.ViewHolder): View? =
                ((viewHolder as? BindingViewHolder<*>)?.binding as? com.dorsalix.icarus.ui_media.databinding.ItemSessionLoadMoreBinding)?.root

            override fun onClick(v: View, position: Int, fastAdapter: FastAdapter<GenericItem>, item: GenericItem) {
                mediaManager.loadMoreSessions()
            }
        })

        binding.syncView.setContent {
            AppTheme {
                val state by syncReducer.state.collectAsState(latestSyncUiState)
                UploadSyncOverlay(state = state, onCancel = { syncReducer.cancel() })
            }
        }
    }

    private fun RecyclerView.ViewHolder.thumbnailCells(): List<ItemMediaThumbnailCellBinding>? {
        val cells = ((this as? BindingViewHolder<*>)?.binding as? com.dorsalix.icarus.ui_media.databinding.ItemSessionThumbnailsBinding)
            ?: return null
        return listOf(cells.cell1, cells.cell2, cells.cell3, cells.cell4, cells.cell5, cells.cell6)
    }

    /**
     * Finds the tapped slot by identity among the parent row's six cells, then takes the file at
     * that slot. Example: a tap on cell3 gives index 2 and files[2]. A row holding two files
     * yields null there, and a view matching no slot gives -1, which getOrNull also turns into
     * null.
     */
    private fun SessionThumbnailsItem.mediaOf(cell: View): AutoflyMedia? {
        val row = (cell.parent as? View) ?: return null
        val ids = listOf(R.id.cell1, R.id.cell2, R.id.cell3, R.id.cell4, R.id.cell5, R.id.cell6)
        val index = ids.indexOfFirst { row.findViewById<View>(it) === cell }
        return model.files.getOrNull(index)
    }

    /** Asks for the sync folder's name; the accepted name starts the sync (StartSyncObserver). */
    private fun onSyncClicked() {
        val dirs = directoryPickerViewModel
        // The confirm model is built from the folder list's current value and the picked folders;
        // canStartSync also learns whether SyncMediaService is already running.
        val confirmModel = mediaManager.getConfirmSyncModel(dirs.directoriesFlow.value.files, dirs.selectedDirectories)
        val error = mediaManager.canStartSync(isServiceRunning(SyncMediaService::class.java), confirmModel)
        // Only a null error continues. Each error shows its toast and returns, and any error not
        // listed falls to the generic message.
        when (error) {
            null -> Unit
            is StartSyncError.ErrorHappened -> return showToast(error.message)
            StartSyncError.AlreadySyncing -> return showToast(R.string.already_syncing)
            StartSyncError.DroneDisconnected -> return showToast(R.string.product_disconnected)
            else -> return showToast(R.string.error_happened)
        }
        // The tag check stops a second tap from stacking another name dialog while one is showing.
        if (childFragmentManager.findFragmentByTag(SYNC_NAME_TAG) == null) {
            SyncNameDialog().show(childFragmentManager, SYNC_NAME_TAG)
        }
    }

    /**
     * Each collector runs in its own coroutine on the view's lifecycleScope, so all are cancelled
     * when the view is destroyed. Most collect only while RESUMED; the stop-sync observer uses
     * CREATED, so it also receives events while the screen is paused or stopped.
     */
    private fun initObservers() {
        val owner = viewLifecycleOwner
        val resumed = Lifecycle.State.RESUMED
        owner.lifecycleScope.launch {
            launchCollectDirectories(owner, resumed, directoryPickerViewModel.directoriesFlow, this@MediaFragment, directoryPickerViewModel)
        }
        owner.lifecycleScope.launch {
            observeDeselectFolders(owner, resumed, directoryPickerViewModel.isInFolderSelectionModeFlow)
        }
        owner.lifecycleScope.launch {
            observeSessionsOnLifecycle(owner, resumed, mediaManager.listModelsFlow, this@MediaFragment)
        }
        owner.lifecycleScope.launch {
            // The SessionCollector is constructed once here and reused on every restart of the
            // repeating block.
            owner.lifecycle.repeatOnLifecycleCollect(resumed, mediaManager.updateSingleSession, SessionCollector(this, this@MediaFragment))
        }
        owner.lifecycleScope.launch {
            initSelectionLaunchAndCollect(owner, resumed, selectionViewModel.selectedFilesFlow)
        }
        owner.lifecycleScope.launch {
            observeSyncOnLifecycle(owner, resumed, directoryPickerViewModel.storageSyncEnableFlow, this@MediaFragment)
        }
        owner.lifecycleScope.launch {
            StartSyncObserver(owner, resumed, mediaManager.folderNameChannelAccepted, this@MediaFragment).observe()
        }
        owner.lifecycleScope.launch {
            StopSyncObserver(owner, Lifecycle.State.CREATED, mediaManager.stopSyncService, this@MediaFragment).observe()
        }
        owner.lifecycleScope.launch {
            CollectSyncResults(owner, resumed, mediaManager.syncResultFlow, binding, this@MediaFragment)
        }
        owner.lifecycleScope.launch {
            owner.lifecycle.repeatOnLifecycleCollect(resumed, syncReducer.state) { syncOverlaysLambdaCollect(it, binding) }
        }
        // The drone's card is read through the SDK; only the phone's storage lists the open folder's media.
        if (!mediaManager.ifFileMediaType) mediaManager.loadSessions()
        else owner.lifecycleScope.launch {
            // parentFileFlow is wrapped in a flow that forwards only non-null files. Example: the
            // emissions null, A, null, B reach collectFiles as A, B.
            owner.lifecycle.repeatOnLifecycleCollect(resumed, directoryPickerViewModel.parentFileFlow) { flow ->
                collectFiles(flow.let { f -> kotlinx.coroutines.flow.flow { f.collect { file -> if (file != null) emit(file) } } }, this@MediaFragment)
            }
        }
    }

    /**
     * The block receives the flow itself and decides how to collect it; it is run afresh each time
     * the lifecycle reaches state.
     */
    private suspend fun <T> Lifecycle.repeatOnLifecycleCollect(state: Lifecycle.State, flow: Flow<T>, block: suspend (Flow<T>) -> Unit) {
        repeatOnLifecycle(state) { block(flow) }
    }

    /**
     * A flow error quietly ends that round of collection, and the same collector instance serves
     * every round.
     */
    private suspend fun <T> Lifecycle.repeatOnLifecycleCollect(state: Lifecycle.State, flow: Flow<T>, collector: FlowCollector<T>) {
        repeatOnLifecycle(state) { flow.catch { }.collect(collector) }
    }

    internal fun onDirectoryClick(item: FileItem) {
        directoryPickerViewModel.directoryClicked(item)
    }

    internal fun onDirectoryLongClick(item: FileItem) {
        directoryPickerViewModel.directoryLongClicked(item)
    }

    /** The sync button shows while there are folders to sync, no media is selected and no sync runs. */
    internal fun updateSyncButtonVisibility() {
        // Skipped when the fragment has no view, since the button lives in the view's binding.
        if (view == null) return
        val hasFolders = directoryPickerViewModel.directoriesFlow.value.files.isNotEmpty()
        // Example: three folders, nothing selected, no sync running and storage sync enabled show
        // the group; if any one of these fails, the group is GONE.
        val visible = hasFolders && !selectionViewModel.isInSelectionMode &&
            !mediaManager.syncStatus.isSyncing && directoryPickerViewModel.storageSyncEnable
        binding.syncButtonGroup.visibleElseGone(visible)
    }

    /**
     * The when has no else, so a new SessionItemModel type will not compile until it gets a branch
     * here. Thumbnail rows receive the current selectedFiles to draw their selection.
     */
    internal fun toListItem(model: SessionItemModel): GenericItem = when (model) {
        is SessionItemModel.SessionHeaderModel -> SessionHeaderItem(model)
        is SessionItemModel.SessionActionsModel -> SessionActionsItem(model)
        is SessionItemModel.SessionThumbnailsModel -> SessionThumbnailsItem(model, selectionViewModel.selectedFiles)
        is SessionItemModel.SessionErrorModel -> SessionErrorItem(model)
        is SessionItemModel.SessionEmptyModel -> SessionEmptyItem(model)
        SessionItemModel.SessionLoadMore -> SessionLoadMoreItem()
        SessionItemModel.SessionLoadingModel -> SessionLoadingItem()
    }

    /** Positions of the actions rows of [session], or null when the list holds none. */
    internal fun listIndexOfSession(session: Long): List<Int>? =
        itemAdapter?.adapterItems?.withIndex()
            ?.filter { (it.value as? SessionActionsItem)?.actionsSession?.session == session }
            ?.map { it.index }
            ?.takeIf { it.isNotEmpty() }

    /**
     * Refreshes one actions row in place by replacing its actionsSession with a copy that carries
     * the session's sync fields, then rebinding that row. An index that does not hold an actions
     * row is ignored. Example: an index of 4 from listIndexOfSession leads to updateItem(session,
     * 4).
     */
    internal fun updateItem(session: AutoflySession, index: Int) {
        val item = itemAdapter?.getAdapterItem(index) as? SessionActionsItem ?: return
        item.actionsSession = item.actionsSession.copy(
            isSynced = session.isSynced,
            isSyncing = session.isSyncing,
            isDeleting = session.isDeleting,
            downloadProgress = session.downloadProgress,
            uploadProgress = session.uploadProgress,
            error = session.error,
        )
        adapter?.notifyAdapterItemChanged(index)
    }

    /**
     * The emitted value is ignored; each emission only re-evaluates the sync button.
     */
    internal fun observedFlowCollector(): FlowCollector<Any?> = FlowCollector { updateSyncButtonVisibility() }

    internal suspend fun initObserversCollect(flow: Flow<*>) {
        flow.catch { }.collect { updateSyncButtonVisibility() }
    }

    private companion object {
        /**
         * Tag used to find an open SyncNameDialog before showing another.
         */
        const val SYNC_NAME_TAG = "SyncNameDialog"
    }
}

internal suspend fun collectDirectoriesA(flow: Flow<*>, fragment: MediaFragment) {
    flow.catch { }.collect { fragment.updateSyncButtonVisibility() }
}
