/*
 * A ConstraintLayout that is its own LifecycleOwner and shows atlas folders and assets in an
 * expandable, multi-select list. On construction it sets up the list, starts the view model's
 * listeners, loads assets, and rebuilds the adapter items on every atlasAssets emission. Each
 * row's checked state comes from the layer ids already added to the map. Checkbox taps toggle
 * selection, and the selection listener keeps folders and children in step and reports each direct
 * change through sourceSelectionCallback. The lifecycle becomes RESUMED on attach and DESTROYED on
 * detach, and detach saves the scroll position and expanded folder names that the first rebuild
 * restores.
 */
package com.dorsalix.icarus.ui_map.fullscreen_settings

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.ISelectionListener
import com.mikepenz.fastadapter.adapters.FastItemAdapter
import com.mikepenz.fastadapter.expandable.getExpandableExtension
import com.mikepenz.fastadapter.listeners.ClickEventHook
import com.mikepenz.fastadapter.select.SelectExtension
import com.mikepenz.fastadapter.select.getSelectExtension
import com.mikepenz.itemanimators.SlideDownAlphaAnimator
import com.dorsalix.icarus.core_common.DateUtil
import com.dorsalix.icarus.core_common.ToastUtils
import com.dorsalix.icarus.core_common.ui.visibleElseGone
import com.dorsalix.icarus.core_sdk_architecture.fetch_time.FetchTimeManager
import com.dorsalix.icarus.ui_map.R
import com.dorsalix.icarus.ui_map.databinding.ViewAtlasSourcesPopupBinding
import com.dorsalix.icarus.ui_map.map.AutoflyMapDataManager
import com.dorsalix.icarus.ui_map.models.AtlasModel
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import org.koin.java.KoinJavaComponent.inject

class AtlasSourcesPopup @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0,
) : ConstraintLayout(context, attrs, defStyleAttr), LifecycleOwner {

    /**
     * Dependencies are resolved lazily from Koin on first access, so edit-mode previews, which
     * never touch them, need no injection setup.
     */
    private val atlasViewModel: AtlasViewModel by inject(AtlasViewModel::class.java)
    private val toastUtils: ToastUtils by inject(ToastUtils::class.java)
    private val mapDataManager: AutoflyMapDataManager by inject(AutoflyMapDataManager::class.java)
    private val fetchTimeManager: FetchTimeManager by inject(FetchTimeManager::class.java)
    private var fastAdapter: FastItemAdapter<AtlasItem>? = null
    /**
     * Ensures folder expansion and scroll restore run only for the first asset list delivered
     * after construction, not on later reloads.
     */
    private var restoredState = false
    private val lifecycleRegistry = LifecycleRegistry(this)
    var onCloseCallback: (() -> Unit)? = null
    var sourceSelectionCallback: ((AtlasModel, isChecked: Boolean) -> Unit)? = null
    /**
     * Set while the listener itself selects or deselects items, so those indirect selection events
     * return early instead of cascading again.
     */
    private var bulkSelection = false

    private var _binding: ViewAtlasSourcesPopupBinding? = null
    /**
     * Valid only between init and detach; reading it in edit mode or after detach throws.
     */
    private val binding get() = _binding!!

    override val lifecycle: Lifecycle
        get() = lifecycleRegistry

    init {
        // The layout editor preview inflates the plain layout without view binding, injection or
        // listeners.
        if (!isInEditMode) {
            _binding = ViewAtlasSourcesPopupBinding.inflate(LayoutInflater.from(context), this, true)
            initViews()
        } else {
            LayoutInflater.from(context).inflate(R.layout.view_atlas_sources_popup, this, true)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (!isInEditMode) {
            // The fetch-time collector waits for RESUMED through repeatOnLifecycle, so it starts
            // only once the view is attached.
            lifecycleRegistry.currentState = Lifecycle.State.RESUMED
        }
    }

    override fun onDetachedFromWindow() {
        if (!isInEditMode) {
            // Any failure while saving state is swallowed so that listener shutdown and lifecycle
            // teardown below still run.
            runCatching {
                // findFirstVisibleItemPosition gives -1 when nothing is laid out, which is stored
                // as 0.
                val lastScrollPosition =
                    (_binding?.recyclerView?.layoutManager as? LinearLayoutManager)
                        ?.findFirstVisibleItemPosition()
                    ?.takeIf { it >= 0 } ?: 0
                atlasViewModel.saveLastScrollPosition(lastScrollPosition)

                // Only expanded folder rows are kept, saved by visible name; folders with a null
                // name are dropped.
                val expandedFolders = fastAdapter?.adapterItems
                    ?.filter { it.item is AtlasModel.AtlasFolder && it.isExpanded }
                    ?.mapNotNull { it.item.visibleName }
                    ?: emptyList()
                atlasViewModel.saveExpandedFolders(expandedFolders)
            }

            atlasViewModel.stopListeners()
            super.onDetachedFromWindow()
            // Skipped when the view was never attached, since LifecycleRegistry rejects moving
            // straight from INITIALIZED to DESTROYED.
            if (lifecycleRegistry.currentState != Lifecycle.State.INITIALIZED) {
                lifecycleRegistry.currentState = Lifecycle.State.DESTROYED
            }
            _binding = null
        }
    }

    private fun initViews() {
        // Must run first, because the atlasAssets observer below writes into fastAdapter.
        initRV()
        atlasViewModel.initListeners()
        atlasViewModel.loadAssets()

        // Identifiers are numbered from 1 across folders and their children in creation order, so
        // every row in one rebuild gets a distinct id.
        atlasViewModel.atlasAssets.observe(this@AtlasSourcesPopup) { sourcesList ->
            val idCounter = AtomicLong(1) // Start with 1
            val expandedFolders = atlasViewModel.lastExpandedFolders

            val newList = ArrayList<AtlasItem>()
            sourcesList.forEach { sourceItem ->
                when (sourceItem) {
                    is AtlasModel.AtlasFolder -> {
                        val atlasItem = AtlasItem(sourceItem).apply {
                            identifier = idCounter.getAndIncrement()

                            // Check if folder has assets and all of them are already added to map layers
                            val isFolderFullSelected =
                                sourceItem.assets.isNotEmpty() && sourceItem.assets.all {
                                    mapDataManager.addedAtlasLayersIds.contains(
                                        it.atlasAssetDTO.id
                                    )
                                }

                            // Update folder selection state
                            isSelected = isFolderFullSelected
                        }
                        // Each child links back to its folder through parent, which the selection
                        // listener uses to recompute the folder's checked state.
                        val subItems = sourceItem.atlasAssets.map { assetItem ->
                            AtlasItem(assetItem).apply {
                                identifier = idCounter.getAndIncrement()
                                parent = atlasItem
                                // Check if this asset is already added to map layers
                                isSelected =
                                    mapDataManager.addedAtlasLayersIds.contains(assetItem.atlasAssetUI.atlasAssetDTO.id)
                            }
                        }
                        // Inserting each folder at index 0 reverses folder order relative to the
                        // source. For example, [F1, A, F2] becomes [F2, F1, A].
                        atlasItem.subItems.addAll(subItems)
                        // Folders are placed at the top of the list
                        newList.add(0, atlasItem)
                    }

                    is AtlasModel.AtlasAssetItem -> {
                        newList.add(AtlasItem(sourceItem).apply {
                            identifier = idCounter.getAndIncrement()
                            // Check if this asset is already added to map layers
                            isSelected =
                                mapDataManager.addedAtlasLayersIds.contains(sourceItem.atlasAssetUI.atlasAssetDTO.id)
                        })
                    }
                }
            }
            fastAdapter?.setNewList(newList)

            if (!restoredState) {
                restoredState = true

                // Any exception in the restore is dropped by the empty handler instead of reaching
                // the caller.
                lifecycleScope.launch(CoroutineExceptionHandler { _, _ -> }) {
                    // Expanding a folder inserts its children below it, which shifts every later
                    // row. The running offset corrects positions: with folders at 0 and 2, and 3
                    // assets under the first, the calls are expand(0) and then expand(5).
                    newList.mapIndexedNotNull { position, item ->
                        if (expandedFolders.contains(item.item.visibleName)) {
                            position to item.item.assets.size
                        } else null
                    }.fold(0) { accOffset, (position, itemCount) ->
                        fastAdapter?.getExpandableExtension()?.expand(position + accOffset)
                        accOffset + itemCount
                    }
                    // After the adapter is fully refreshed, the list scrolls to the position saved
                    // on the previous detach.
                    fastAdapter?.notifyAdapterDataSetChanged()

                    binding.recyclerView.scrollToPosition(atlasViewModel.lastScrollPosition)
                }
            }
        }

        atlasViewModel.showMessageToast.observe(this@AtlasSourcesPopup) {
            toastUtils.showToast(it)
        }

        // Observe fetch time and update date label
        val fetchTimeFlow =
            fetchTimeManager.fetchTimeFlow("atlas_fetch_timestamp")

        // Collection restarts each time the lifecycle reaches RESUMED and stops below it, and flow
        // errors are ignored.
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                fetchTimeFlow
                    .catch { }
                    .collect { timestamp ->
                        binding.fetchDateLabel.visibleElseGone(timestamp != null)
                        val dateText =
                            DateUtil.dateFormatted(timestamp ?: System.currentTimeMillis(), true)
                        binding.fetchDateLabel.text =
                            context.getString(R.string.fetched_date, dateText)
                    }
            }
        }

        // Collected for the whole lifecycleScope rather than only while resumed, and any flow
        // error ends collection silently.
        mapDataManager.isLoadingLayersToMapLiveData
            .onEach { isLoading ->
                binding.loadingProgress.visibleElseGone(isLoading)
            }
            .catch { }
            .launchIn(lifecycleScope)

        binding.close.setOnClickListener {
            onCloseCallback?.invoke()
        }
        binding.reload.setOnClickListener {
            atlasViewModel.loadAssets(true)
        }

        binding.clearAll.setOnClickListener {
            atlasViewModel.deleteAll()
        }
    }

    /**
     * Configures vertical layout, expansion of several folders at once and multi-selection, then
     * hooks the checkbox to selection.
     */
    private fun initRV() {
        val linearLayoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        binding.recyclerView.layoutManager = linearLayoutManager

        binding.recyclerView.itemAnimator = SlideDownAlphaAnimator()

        fastAdapter = FastItemAdapter()

        fastAdapter?.getExpandableExtension()?.isOnlyOneExpandedItem = false

        fastAdapter?.getSelectExtension()?.isSelectable = true
        fastAdapter?.getSelectExtension()?.multiSelect = true
        // Selection reaches this listener either from a checkbox toggle or from the programmatic
        // calls below, which bulkSelection filters out.
        fastAdapter?.getSelectExtension()?.selectionListener = object : ISelectionListener<AtlasItem> {
            override fun onSelectionChanged(item: AtlasItem, selected: Boolean) {
                if (bulkSelection) return // ignore indirect changes

                val adapter = fastAdapter ?: return
                val selectExt = adapter.getSelectExtension() ?: return

                val isFolder = item.item is AtlasModel.AtlasFolder

                if (isFolder) {
                    // Folder clicked: select/deselect all children
                    bulkSelection = true
                    item.subItems.forEach { child ->
                        (child as? AtlasItem)?.let {
                            if (selected) selectExt.select(it, false) else selectExt.deselect(it)
                            // getPosition returns -1 for children of a collapsed folder, so only
                            // rows on screen are redrawn.
                            val pos = adapter.getPosition(it).takeIf { pos -> pos != -1 }
                            if (pos != null) adapter.notifyItemChanged(pos)
                        }
                    }
                    bulkSelection = false
                    val folderPosition = adapter.getPosition(item).takeIf { it != -1 }
                    if (folderPosition != null) adapter.notifyItemChanged(folderPosition)

                    onAtlasClick(item.item, selected)
                } else {
                    // Child clicked: toggle
                    onAtlasClick(item.item, selected)

                    val childPosition = adapter.getPosition(item).takeIf { it != -1 }
                    if (childPosition != null) adapter.notifyItemChanged(childPosition)

                    // After a child change, the folder is selected exactly when all of its
                    // children are. For example, selecting the last of three children selects the
                    // folder, and unchecking any one clears it. This folder update is not sent to
                    // sourceSelectionCallback.
                    val parent = item.parent as? AtlasItem
                    if (parent != null) {
                        val allChildrenSelected = parent.subItems.all { (it as AtlasItem).isSelected }
                        if (parent.isSelected != allChildrenSelected) {
                            bulkSelection = true
                            if (allChildrenSelected) selectExt.select(parent, false)
                            else selectExt.deselect(parent)
                            bulkSelection = false
                            val parentPosition = adapter.getPosition(parent).takeIf { it != -1 }
                            if (parentPosition != null) adapter.notifyItemChanged(parentPosition)
                        }
                    }
                }
            }
        }

        // Only taps on the checkbox toggle selection, and that toggle is what starts the selection
        // listener above.
        fastAdapter?.addEventHook(object : ClickEventHook<AtlasItem>() {
            override fun onBind(viewHolder: RecyclerView.ViewHolder): View? {
                return if (viewHolder is AtlasItem.ViewHolder) {
                    viewHolder.binding.checkBox
                } else {
                    null
                }
            }

            override fun onClick(
                v: View, position: Int, fastAdapter: FastAdapter<AtlasItem>, item: AtlasItem
            ) {
                fastAdapter.getExtension(SelectExtension::class.java)!!.toggleSelection(position)
            }
        })

        binding.recyclerView.adapter = fastAdapter
    }

    /**
     * Does nothing when no selection callback has been set.
     */
    private fun onAtlasClick(item: AtlasModel, isChecked: Boolean) {
        sourceSelectionCallback?.invoke(item, isChecked)
    }
}
