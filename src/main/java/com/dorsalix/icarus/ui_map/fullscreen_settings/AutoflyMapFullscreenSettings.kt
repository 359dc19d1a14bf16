/*
 * Implements the fullscreen map settings overlay. It hosts Compose buttons that cycle the map
 * style, toggle an atlas-sources popup and open a marker-adding popup, plus a snackbar that drives
 * the custom-layer delete and save flow. The view acts as its own LifecycleOwner, moving its
 * registry to RESUMED on attach and to DESTROYED on detach. That lifecycle scopes both the
 * observer on viewModel.customLayerMarkers and the coroutine launched by onMapExpanded. The atlas
 * popup is created on demand and tracked only by its generated view id, and user actions go to
 * AutoflyMapViewModel and AutoflyEventsManager.
 */
package com.dorsalix.icarus.ui_map.fullscreen_settings

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.lifecycleScope
import com.dorsalix.icarus.core_common.ToastUtils
import com.dorsalix.icarus.core_common.app_events.AutoflyEventsManager
import com.dorsalix.icarus.core_common.ui.gone
import com.dorsalix.icarus.core_common.ui.isVisible
import com.dorsalix.icarus.core_common.ui.visibleElseGone
import com.dorsalix.icarus.core_models.local.AutoflyEvent
import com.dorsalix.icarus.ui_common_compose.MainButtonContent
import com.dorsalix.icarus.ui_common_compose.MainButtonWithText
import com.dorsalix.icarus.ui_map.R
import com.dorsalix.icarus.ui_map.customLayer.CustomLayerState
import com.dorsalix.icarus.ui_map.databinding.ViewAutoflyMapFullscreenSettingsBinding
import com.dorsalix.icarus.ui_map.map.AutoflyMapViewModel
import com.dorsalix.icarus.ui_map.models.AtlasModel
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.koin.java.KoinJavaComponent.inject

class AutoflyMapFullscreenSettings @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), LifecycleOwner {

    /**
     * Resolved lazily from Koin's global context on first access, since a view inflated from XML
     * cannot take constructor-injected dependencies.
     */
    private val viewModel: AutoflyMapViewModel by inject(AutoflyMapViewModel::class.java)
    private val toastUtils: ToastUtils by inject(ToastUtils::class.java)
    private val eventsManager: AutoflyEventsManager by inject(AutoflyEventsManager::class.java)

    /**
     * A plain View has no lifecycle, so this registry is driven by hand; it starts in INITIALIZED
     * until the view is attached.
     */
    private val lifecycleRegistry = LifecycleRegistry(this)
    override val lifecycle: Lifecycle get() = lifecycleRegistry

    // Local variables

    // ID of the currently-mounted atlas popup (or null if not present).
    private var atlasPopupViewId: Int? = null

    // Callbacks wired to the popup; cleared when the popup is removed.
    private var popupSelectionCallback: ((AtlasModel, Boolean) -> Unit)? = null
    private var popupOnCloseCallback: (() -> Unit)? = null

    // Point count of the layer currently being saved. Cleared once AutoflyEvent.MapCustomLayerSaved
    // has been emitted or the upload failed.
    private var pendingCustomLayerPointCount: Int? = null

    // Binding
    private var _binding: ViewAutoflyMapFullscreenSettingsBinding? = null
    /**
     * Throws if read while _binding is null, which is the case in edit mode and after detach.
     */
    private val binding: ViewAutoflyMapFullscreenSettingsBinding get() = _binding!!

    init {
        // In layout preview only the raw layout is inflated, skipping view binding and init, so
        // nothing that needs Koin or the view model runs.
        if (!isInEditMode) {
            val inflater = LayoutInflater.from(context)
            _binding = ViewAutoflyMapFullscreenSettingsBinding.inflate(inflater, this, true)
            // Must run after inflation because init reads binding.
            init()
        } else {
            LayoutInflater.from(context).inflate(R.layout.view_autofly_map_fullscreen_settings, this, true)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (!isInEditMode)
            // Jumping from INITIALIZED to RESUMED makes the registry dispatch create, start and
            // resume in order, which activates the custom-layer observer.
            lifecycleRegistry.currentState = Lifecycle.State.RESUMED
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (!isInEditMode) {
            // Guards against driving the registry from INITIALIZED straight to DESTROYED when the
            // view detaches without ever having been attached.
            if (lifecycleRegistry.currentState != Lifecycle.State.INITIALIZED) {
                // DESTROYED cancels lifecycleScope work, such as a pending delayed popup add, and
                // removes the lifecycle-bound observer.
                lifecycleRegistry.currentState = Lifecycle.State.DESTROYED
            }
            _binding = null
            removeAtlasLayersPopup()
        }
    }

    /**
     * Called when the map is expanded. Removes any existing atlas popup and, if [openAtlasPopup]
     * is set, adds it again after a short delay.
     */
    fun onMapExpanded(openAtlasPopup: Boolean = true) {
        // Removing first clears atlasPopupViewId; otherwise addLayersPopup would return early and
        // keep the old popup.
        removeAtlasLayersPopup()
        if (openAtlasPopup) {
            // The empty handler discards any failure of the delayed add, and the job is cancelled
            // if the view is destroyed before the delay ends.
            lifecycleScope.launch(CoroutineExceptionHandler { _, _ -> }) {
                delay(200)
                addLayersPopup()
            }
        }
    }

    /**
     * Called when the map is shrunk back to preview size. Removes the atlas popup.
     */
    fun onMapMinimized() {
        removeAtlasLayersPopup()
    }

    private fun init() {
        with(binding) {
            changeStyle.apply {
                // Disposes each button's composition when the view leaves the window.
                setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnDetachedFromWindow)
                setContent {
                    MainButtonWithText(
                            content = MainButtonContent.Icon(
                                    iconRes = R.drawable.ic_map_24px,
                                    tint = Color.White
                            ),
                            onClick = {
                                viewModel.mapDataManager.setNextMapStyle()
                                eventsManager.provideEvent(AutoflyEvent.MapStyleChanged(viewModel.mapDataManager.mapStyle))
                            }
                    )
                }
            }
            sourcesButton.apply {
                setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnDetachedFromWindow)
                setContent {
                    MainButtonWithText(
                            content = MainButtonContent.Icon(
                                    iconRes = R.drawable.ic_add_layer,
                                    tint = Color.White
                            ),
                            onClick = {
                                if (atlasPopupViewId == null) {
                                    addLayersPopup()
                                } else {
                                    removeAtlasLayersPopup()
                                }
                                mapLayerMarkersPopup.gone()
                            }
                    )
                }
            }
            addLayer.apply {
                setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnDetachedFromWindow)
                setContent {
                    MainButtonWithText(
                            content = MainButtonContent.Icon(
                                    iconRes = R.drawable.ic_add_location_alt,
                                    tint = Color.White
                            ),
                            onClick = {
                                removeAtlasLayersPopup()
                                mapLayerMarkersPopup.visibleElseGone(!mapLayerMarkersPopup.isVisible())
                                mapLayerMarkersPopup.toggleLRFVisibility(viewModel.laserManager?.laserSupported ?: false)
                            }
                    )
                }
            }
            mapLayerMarkersPopup.apply {
                // Each marker option performs its view-model action and then hides the popup.
                addDroneMarker {
                    viewModel.addDroneMarker()
                    mapLayerMarkersPopup.gone()
                }
                addManuallyMarker {
                    viewModel.enableManualAdd()
                    mapLayerMarkersPopup.gone()
                }
                addLRFMarker {
                    viewModel.addLRFMarker()
                    mapLayerMarkersPopup.gone()
                }
            }
            undoMarker.setOnClickListener {
                viewModel.removeLastMarker()
            }
            // The observer is bound to this view's own lifecycle, so states start arriving after
            // attach resumes it.
            viewModel.customLayerMarkers.observe(this@AutoflyMapFullscreenSettings) { state ->
                when (state) {
                    is CustomLayerState.DeleteConfirm -> {
                        // Deleting is a two-step flow: negative cancels the delete, while positive
                        // emits the delete event, clears the layer and shows a toast.
                        setSnackBarContent(
                                onNegative = {
                                    viewModel.onCancelDelete()
                                },
                                onPositive = {
                                    eventsManager.provideEvent(AutoflyEvent.MapCustomLayerDeleted)
                                    viewModel.clearCustomLayer()
                                    toastUtils.showToast(R.string.layer_deleted)
                                },
                                positiveButton = R.string.confirm,
                                title = R.string.layer_delete_title
                        )
                        undoMarker.visibleElseGone(false)
                        snackbarContainer.visibleElseGone(true)
                    }

                    is CustomLayerState.InEdit -> {
                        // While editing, negative asks for delete confirmation instead of
                        // discarding the layer right away.
                        setSnackBarContent(
                                onNegative = {
                                    viewModel.showDeleteConfirm()
                                },
                                onPositive = {
                                    pendingCustomLayerPointCount = state.points.size
                                    viewModel.saveLayer(state.points)
                                },
                                positiveButton = R.string.save,
                                title = R.string.save_layer
                        )
                        undoMarker.visibleElseGone(true)
                        snackbarContainer.visibleElseGone(true)
                    }

                    is CustomLayerState.Saved -> {
                        // The count is null if Saved arrives without a save tap in this view
                        // instance, and the event then carries null.
                        eventsManager.provideEvent(AutoflyEvent.MapCustomLayerSaved(pendingCustomLayerPointCount))
                        pendingCustomLayerPointCount = null
                        viewModel.clearCustomLayer()
                        // The newly saved layer is switched on in the atlas right away.
                        viewModel.mapDataManager.onAtlasLayerToggled(state.layer, true)
                        toastUtils.showToast(R.string.layer_saved)
                    }

                    // Only the count and a toast are handled here; the snackbar and undo button
                    // keep the visibility they already had.
                    CustomLayerState.ErrorOnUpload -> {
                        pendingCustomLayerPointCount = null
                        toastUtils.showToast(R.string.layer_save_error)
                    }

                    else -> {
                        // Every other state hides both the undo button and the snackbar.
                        undoMarker.visibleElseGone(false)
                        snackbarContainer.visibleElseGone(false)
                    }
                }
            }
        }
    }

    /**
     * title and positiveButton are string resource ids. Each call replaces both click listeners,
     * so only the callbacks of the latest state fire.
     */
    private fun setSnackBarContent(title: Int, positiveButton: Int, onNegative: () -> Unit, onPositive: () -> Unit) {
        binding.apply {
            snackbarTitle.setText(title)
            snackbarNegative.setOnClickListener {
                onNegative()
            }
            snackbarPositive.setOnClickListener {
                onPositive()
            }
            snackbarPositive.setText(positiveButton)
        }
    }

    private fun addLayersPopup() {
        // Prevents mounting a second popup while one is already tracked.
        if (atlasPopupViewId != null) return

        // runCatching swallows any exception here, and its Result is ignored.
        runCatching {
            val popup = AtlasSourcesPopup(context)
            // A 0x0 size means match-constraints in ConstraintLayout, so the popup's size comes
            // entirely from the percent constraints below.
            popup.layoutParams = LayoutParams(0, 0)
            popup.id = generateViewId()
            // The generated id is the only handle kept for the popup; removeAtlasLayersPopup finds
            // the view through it.
            atlasPopupViewId = popup.id

            // Keep references to the callbacks; they are cleared in removeAtlasLayersPopup.
            val selectionCallback: (AtlasModel, Boolean) -> Unit = { atlasModel, active ->
                eventsManager.provideEvent(AutoflyEvent.AtlasLayerToggled(active))
                viewModel.mapDataManager.onAtlasLayerToggled(atlasModel, active)
            }
            // Stored in fields as well, so removeAtlasLayersPopup can drop the references.
            popupSelectionCallback = selectionCallback
            popup.sourceSelectionCallback = selectionCallback

            val closeCallback: () -> Unit = {
                removeAtlasLayersPopup()
            }
            popupOnCloseCallback = closeCallback
            popup.onCloseCallback = closeCallback

            // Adding the popup before cloning lets applyTo find a child with popup.id to lay out.
            binding.container.addView(popup)
            ConstraintSet().apply {
                clone(binding.container)
                // The popup takes 45% of the width and the full height, pinned to the end and
                // bottom edges. Its top is offset by top_panel_height.
                constrainPercentWidth(popup.id, 0.45f)
                constrainPercentHeight(popup.id, 1f)
                connect(popup.id, ConstraintSet.END, binding.container.id, ConstraintSet.END)
                connect(popup.id, ConstraintSet.BOTTOM, binding.container.id, ConstraintSet.BOTTOM)
                connect(popup.id, ConstraintSet.TOP, binding.container.id, ConstraintSet.TOP, popup.resources.getDimensionPixelSize(R.dimen.top_panel_height))
            }.applyTo(binding.container)
        }
    }

    private fun removeAtlasLayersPopup() {
        // Does nothing when no popup is tracked, which makes repeated calls from collapse, detach
        // and close harmless.
        if (atlasPopupViewId == null) return

        // Drop the stored popup callbacks before removing the view.
        popupSelectionCallback = null
        popupOnCloseCallback = null

        runCatching {
            // If the view is already gone, getViewById returns null and only the id is cleared.
            atlasPopupViewId?.let { id ->
                binding.container.getViewById(id)?.let {
                    binding.container.removeView(it)
                }
            }
            atlasPopupViewId = null
        }
    }
}
