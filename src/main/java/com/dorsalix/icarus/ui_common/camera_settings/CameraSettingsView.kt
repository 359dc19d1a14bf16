/*
 * Shows a camera settings panel whose list is rebuilt in full from the last CameraSettingsState
 * snapshot plus two navigation fields, the active tab and the current section. setState stores a
 * snapshot and refreshes the list. Taps on the tab icons and list rows either move to another
 * section or pass a change to callback; the changed values come back only through a later
 * setState. currentItems picks the builder for the current section and wraps each model in a list
 * item, and updateActiveTab recolours the tab icons and swaps the list contents. The adapter and
 * all click handlers are created in initViews on each window attach, so before the first attach
 * setState can only store state.
 */
package com.dorsalix.icarus.ui_common.camera_settings

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.IAdapter
import com.mikepenz.fastadapter.IItem
import com.mikepenz.fastadapter.adapters.ItemAdapter
import com.mikepenz.fastadapter.binding.BindingViewHolder
import com.mikepenz.fastadapter.listeners.ClickEventHook
import com.mikepenz.itemanimators.SlideRightAlphaAnimator
import com.dorsalix.icarus.core_common.cancelCoroutine
import com.dorsalix.icarus.core_common.color
import com.dorsalix.icarus.core_common.extensions.description
import com.dorsalix.icarus.core_common.extensions.iconRes
import com.dorsalix.icarus.core_common.extensions.shortDisplayName
import com.dorsalix.icarus.core_common.extensions.visibleNameRes
import com.dorsalix.icarus.core_common.extensions.visiblePhotoCaptureSources
import com.dorsalix.icarus.core_common.ui.gone
import com.dorsalix.icarus.core_common.ui.visible
import com.dorsalix.icarus.core_common.ui.visibleElseGone
import com.dorsalix.icarus.core_models.local.AutoflyAEBExposureOffset
import com.dorsalix.icarus.core_models.local.AutoflyCameraFrameRate
import com.dorsalix.icarus.core_models.local.AutoflyCameraMode
import com.dorsalix.icarus.core_models.local.AutoflyCameraVideoResolution
import com.dorsalix.icarus.core_models.local.AutoflyPanoramaMode
import com.dorsalix.icarus.core_models.local.AutoflyPhotoFormat
import com.dorsalix.icarus.core_models.local.AutoflyPhotoRatio
import com.dorsalix.icarus.core_models.local.AutoflyStorageLensSource
import com.dorsalix.icarus.core_models.local.CameraSettingsState
import com.dorsalix.icarus.ui_common.ConfirmHoldListener
import com.dorsalix.icarus.ui_common.R
import com.dorsalix.icarus.ui_common.databinding.ItemCameraSettingsSelectorBinding
import com.dorsalix.icarus.ui_common.databinding.ViewCameraSettingsBinding
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Camera settings panel with photo, video and settings tabs over one list. It is its own
 * LifecycleOwner, resumed while attached to a window and CREATED while detached. State
 * comes in through setState, and user choices go out through callback.
 */
class CameraSettingsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : ConstraintLayout(context, attrs, defStyleAttr), LifecycleOwner {
    /**
     * Driven only by window attach and detach, so the state moves between INITIALIZED, RESUMED and
     * CREATED and never reaches DESTROYED here. For that reason lifecycleScope, which runs the
     * confirm-hide timer, is not cancelled by a detach.
     */
    private val lifecycleRegistry = LifecycleRegistry(this)
    override val lifecycle: Lifecycle
        get() = lifecycleRegistry

    /**
     * Null in layout previews.
     */
    var binding: ViewCameraSettingsBinding? = null

    /**
     * Set by the owner; kept across a detach and re-attach.
     */
    var callback: CameraSettingsCallback? = null

    //section - list of available (maybe hidden) views
    private var currentSection = Section.PHOTO_MAIN
    /**
     * Decides which tab icon is highlighted and which main section BACK returns to. handleState
     * may overwrite it from state.cameraMode, but only for SHOOT_PHOTO and RECORD_VIDEO.
     */
    private var activeTab = Tab.PHOTO
    /**
     * Every list builder reads this snapshot. It holds defaults until the first setState. setState
     * compares against it with != to decide whether the list must be rebuilt.
     */
    private var state = CameraSettingsState()
    /**
     * Holds the destructive action the confirm button will run. Whenever the pending action is
     * dropped, it is replaced by a ConfirmModel built with no arguments.
     */
    private var confirmModel = ConfirmModel()

    /**
     * These three are created in initViews on each attach and stay null before it. That is why
     * every use goes through a safe call.
     */
    private var layoutManager: LinearLayoutManager? = null
    private var itemAdapter: ItemAdapter<IItem<out RecyclerView.ViewHolder>>? = null
    private var adapter: FastAdapter<IItem<out RecyclerView.ViewHolder>>? = null

    /**
     * Null until the video or settings tab is first tapped in a photo mode. Until then the camera
     * tab falls back to SHOOT_PHOTO.
     */
    private var lastPhotoMode: AutoflyCameraMode? = null

    /**
     * Zero means no cap. onMeasure applies the height limit only when this is above zero.
     */
    private var availableHeightPx: Int = 0

    /**
     * The pending five-second auto-hide of the confirm button. showConfirm replaces it and
     * hideConfirm clears it.
     */
    private var confirmHideJob: Job? = null

    /**
     * Returns early when the value is unchanged, so repeated calls with the same height cause no
     * extra layout pass. Otherwise it asks for a new layout so onMeasure applies the new cap.
     */
    fun setAvailableHeight(px: Int) {
        if (px == availableHeightPx) return
        availableHeightPx = px
        requestLayout()
    }

    /**
     * Measures in two passes when a cap is set. The first pass measures with the list at
     * wrap_content and no height limit, to find the natural height. If that height is too tall,
     * only the list is shrunk before the real pass. Example: cap 600, natural height 800 with a
     * 500 px list, so the chrome is 300 and the list is set to 300.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val rv = binding?.recyclerView
        if (availableHeightPx > 0 && rv != null) {
            // Reset height to wrap_content so measurement reflects actual content
            rv.setListHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
            // Let the parent measure our full (non-constrained) extent so we can compare
            super.onMeasure(
                widthMeasureSpec,
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            )

            // When the content already fits, the list keeps wrap_content and the panel keeps its
            // natural height.
            if (measuredHeight > availableHeightPx) {
                // Everything that is not the list, such as the tab icons and the confirm button.
                // It is taken as fixed and subtracted from the cap.
                val chromeHeight = measuredHeight - rv.measuredHeight
                // When the chrome alone is taller than the cap, for example cap 200 and chrome
                // 300, the list height becomes 0 instead of negative.
                rv.setListHeight((availableHeightPx - chromeHeight).coerceAtLeast(0))
            }

            // Final measure with the (possibly adjusted) recycler height
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        } else {
            // Taken with no cap, or when binding is null, as it is in layout previews.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }

    /**
     * Skips the write and requestLayout when the height already matches. Without this, each
     * onMeasure would schedule yet another layout pass.
     */
    private fun RecyclerView.setListHeight(height: Int) {
        if (layoutParams.height == height) return
        layoutParams.height = height
        requestLayout()
    }

    /**
     * In edit mode the layout is inflated without a binding, so binding stays null and every
     * binding?-guarded call in this class does nothing.
     */
    init {
        if (!isInEditMode) {
            binding = ViewCameraSettingsBinding.inflate(LayoutInflater.from(context), this, true)
        } else {
            LayoutInflater.from(context).inflate(R.layout.view_camera_settings, this, true)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (!isInEditMode) {
            // The lifecycle follows window attach and detach, not any host, so collectors started
            // on lifecycleScope for RESUMED run only while this view is attached.
            lifecycleRegistry.currentState = Lifecycle.State.RESUMED
            // Runs on every attach. A re-attached view therefore gets a new ItemAdapter,
            // FastAdapter and set of listeners, and its list is rebuilt from the kept state,
            // activeTab and currentSection.
            initViews()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (!isInEditMode) {
            // The state is lowered only after attach has raised it, and only to CREATED, so that
            // a later attach can resume it again; collectors waiting on RESUMED then restart.
            if (lifecycleRegistry.currentState != Lifecycle.State.INITIALIZED) {
                lifecycleRegistry.currentState = Lifecycle.State.CREATED
            }
            // The binding and the callback are kept for a re-attach.
        }
    }

    /**
     * listOfNotNull drops the mode-specific rows. At most one of the interval, AEB and panorama
     * rows appears, because each is tied to a different cameraMode. Example: SHOOT_PHOTO gives 4
     * rows, and SHOOT_PHOTO_AEB gives 5. The right arrow appears only when the same flag the click
     * handler checks is true, so rows without an arrow do not navigate.
     */
    private fun getItemsPhotoMain(): List<ItemModel> = listOfNotNull(
        ItemModel.SimpleItemModel(
            id = PHOTO_MODE,
            title = context.getString(R.string.mode),
            labelEnd = state.cameraMode?.shortDisplayName(context),
            iconEndRes = R.drawable.ic_arrow_right_24px,
            iconStartRes = R.drawable.ic_camera,
        ),
        (if (state.cameraMode == AutoflyCameraMode.SHOOT_PHOTO_INTERVAL) ItemModel.SimpleItemModel(
            id = INTERVAL_PHOTO_SETTINGS_ID,
            title = context.getString(R.string.interval_shoot_settings),
            labelEnd = context.getString(
                R.string.interval_shoot_settings_label,
                state.periodicShotIntervalSeconds,
                state.periodicShotPhotoCount
            ),
            iconEndRes = R.drawable.ic_arrow_right_24px,
            iconStartRes = R.drawable.ic_timer,
        ) else null),
        (if (state.cameraMode == AutoflyCameraMode.SHOOT_PHOTO_AEB) ItemModel.SimpleItemModel(
            id = AEB_SETTINGS_ITEM_ID,
            title = context.getString(R.string.aeb),
            labelEnd = context.getString(
                R.string.aeb_settings_label,
                state.aebExposureOffset?.shortDisplayName(),
                state.aebPhotoCount
            ),
            iconEndRes = R.drawable.ic_arrow_right_24px,
            iconStartRes = R.drawable.ic_exposure_48,
        ) else null),
        (if (state.cameraMode == AutoflyCameraMode.SHOOT_PHOTO_PANORAMA) ItemModel.SimpleItemModel(
            id = PANORAMA_MODE_ITEM_ID,
            title = context.getString(R.string.panorama_mode),
            labelEnd = state.panoramaMode?.shortDisplayName(context),
            iconEndRes = R.drawable.ic_arrow_right_24px,
            iconStartRes = R.drawable.ic_panorama_photosphere,
        ) else null),
        ItemModel.SimpleItemModel(
            id = PHOTO_RATION_ITEM_ID,
            title = context.getString(R.string.image_ratio),
            labelEnd = state.photoRatio?.shortDisplayName(),
            iconEndRes = if (state.photoRatioRangeAvailable) R.drawable.ic_arrow_right_24px else null,
            iconStartRes = R.drawable.ic_aspect_ratio,
        ),
        ItemModel.SimpleItemModel(
            id = PHOTO_FORMAT_ITEM_ID,
            title = context.getString(R.string.photo_format),
            labelEnd = state.photoFormat?.shortDisplayName(),
            iconEndRes = if (state.photoFormatRangeAvailable) R.drawable.ic_arrow_right_24px else null,
            iconStartRes = R.drawable.ic_insert_photo_white_18dp,
        ),
        ItemModel.SimpleItemModel(
            id = STORAGE_SETTINGS,
            title = context.getString(R.string.capture_lenses),
            labelEnd = state.storageLenses?.visiblePhotoCaptureSources(context) ?: "",
            iconEndRes = if (state.storageSettingsCanChange) R.drawable.ic_arrow_right_24px else null,
            iconStartRes = R.drawable.ic_camera,
        ),
    )

    /**
     * The two selectors appear only in SHOOT_PHOTO_INTERVAL; in any other mode this section shows
     * only the back row. Their min and max bounds, 2 to 60 and 1 to 500, are enforced by
     * handleValueChanged when a step button is pressed.
     */
    private fun getItemsIntervalSettings(): List<ItemModel> = listOfNotNull(
        ItemModel.SimpleItemModel(
            id = BACK_ITEM_ID,
            title = "",
            iconStartRes = R.drawable.ic_arrow_back_24px,
        ),
        (if (state.cameraMode == AutoflyCameraMode.SHOOT_PHOTO_INTERVAL) ItemModel.SelectorIntItemModel(
            id = INTERVAL_PHOTO_TIME_CHANGE_ID,
            title = context.getString(R.string.interval_shoot_time),
            value = state.periodicShotIntervalSeconds,
            changeSmallStep = 1,
            changeBigStep = 10,
            max = 60,
            min = 2,
        ) else null),
        (if (state.cameraMode == AutoflyCameraMode.SHOOT_PHOTO_INTERVAL) ItemModel.SelectorIntItemModel(
            id = INTERVAL_PHOTO_COUNT_CHANGE_ID,
            title = context.getString(R.string.interval_shoot_count),
            value = state.periodicShotPhotoCount,
            changeSmallStep = 1,
            changeBigStep = 10,
            max = 500,
            min = 1,
        ) else null),
    )

    /**
     * The arrows show only when an offset is set or the count range is not empty. The rows are
     * still clickable either way.
     */
    private fun getItemsAEBSettings(): List<ItemModel> = listOfNotNull(
        ItemModel.SimpleItemModel(
            id = BACK_ITEM_ID,
            title = context.getString(R.string.aeb_settings),
            iconStartRes = R.drawable.ic_arrow_back_24px,
        ),
        (ItemModel.SimpleItemModel(
            id = AEB_EXPOSURE_OFFSET_ITEM_ID,
            title = context.getString(R.string.aeb_exposure_offset),
            labelEnd = state.aebExposureOffset?.shortDisplayName(),
            iconEndRes = if (state.aebExposureOffset != null) R.drawable.ic_arrow_right_24px else null,
        )),
        (ItemModel.SimpleItemModel(
            id = AEB_PHOTO_COUNT_ITEM_ID,
            title = context.getString(R.string.aeb_photo_count),
            labelEnd = state.aebPhotoCount.toString(),
            iconEndRes = if (!state.aebPhotoCountRange.isEmpty()) R.drawable.ic_arrow_right_24px else null,
        )),
    )

    /**
     * The first row is BACK, followed by one row per offset in enum order. Each row id is the enum
     * name, which the click handler maps back with a name lookup. The current offset gets a green
     * check mark.
     */
    private fun getAebOffsetItems() = listOf(
        ItemModel.SimpleItemModel(
            id = BACK_ITEM_ID,
            title = context.getString(R.string.aeb_exposure_offset),
            iconStartRes = R.drawable.ic_arrow_back_24px,
        )
    ) + AutoflyAEBExposureOffset.entries.map { offset ->
        ItemModel.SimpleItemModel(
            id = offset.name,
            title = offset.shortDisplayName(),
            iconEndRes = if (offset == state.aebExposureOffset) R.drawable.ic_done_24px else null,
            iconEndColorRes = if (offset == state.aebExposureOffset) R.color.autofly_green else R.color.white,
        )
    }

    /**
     * Each count is turned into an Int before use, so the row id is its decimal string, such as
     * "3". The click handler parses it back with toIntOrNull. Rows are added in the range's own
     * order.
     */
    private fun getAebCountItems() = listOf(
        ItemModel.SimpleItemModel(
            id = BACK_ITEM_ID,
            title = context.getString(R.string.aeb_photo_count),
            iconStartRes = R.drawable.ic_arrow_back_24px,
        )
    ) + state.aebPhotoCountRange.map { count ->
        ItemModel.SimpleItemModel(
            id = count.toInt().toString(),
            title = count.toInt().toString(),
            iconEndRes = if (count.toInt() == state.aebPhotoCount) R.drawable.ic_done_24px else null,
            iconEndColorRes = if (count.toInt() == state.aebPhotoCount) R.color.autofly_green else R.color.white,
        )
    }

    /**
     * Lists every panorama mode by enum name. The current one gets a green check mark, and the
     * rest get no end icon.
     */
    private fun getPanoramaModeItems() = listOf(
        ItemModel.SimpleItemModel(
            id = BACK_ITEM_ID,
            title = context.getString(R.string.panorama_mode),
            iconStartRes = R.drawable.ic_arrow_back_24px,
        )
    ) + AutoflyPanoramaMode.entries.map { mode ->
        ItemModel.SimpleItemModel(
            id = mode.name,
            title = mode.shortDisplayName(context),
            iconEndRes = if (mode == state.panoramaMode) R.drawable.ic_done_24px else null,
            iconEndColorRes = if (mode == state.panoramaMode) R.color.autofly_green else R.color.white,
        )
    }

    /**
     * A fixed list of six photo modes; RECORD_VIDEO is never offered here. Each row's id is the
     * mode name, which the PHOTO_MODE section branch resolves against all AutoflyCameraMode
     * entries.
     */
    private fun getItemsPhotoMode(): List<ItemModel> = listOf(
        ItemModel.SimpleItemModel(
            id = BACK_ITEM_ID,
            title = "",
            iconStartRes = R.drawable.ic_arrow_back_24px,
        )
    ) + listOf(
        AutoflyCameraMode.SHOOT_PHOTO,
        AutoflyCameraMode.SHOOT_PHOTO_INTERVAL,
        AutoflyCameraMode.SHOOT_PHOTO_BURST,
        AutoflyCameraMode.SHOOT_PHOTO_AEB,
        AutoflyCameraMode.SHOOT_PHOTO_HYPER_LIGHT,
        AutoflyCameraMode.SHOOT_PHOTO_PANORAMA
    ).map { mode ->
        ItemModel.SimpleItemModel(
            id = mode.name,
            title = mode.shortDisplayName(context),
            description = mode.description(context),
            iconEndRes = if (mode == state.cameraMode) R.drawable.ic_done_24px else null,
            iconEndColorRes = if (mode == state.cameraMode) R.color.autofly_green else R.color.white,
        )
    }

    /**
     * When photoRatioRange is null, only the back row is shown.
     */
    private fun getItemsPhotoRatios() = listOf(
        ItemModel.SimpleItemModel(
            id = BACK_ITEM_ID,
            title = "",
            iconStartRes = R.drawable.ic_arrow_back_24px,
        )
    ) + (state.photoRatioRange?.map { ratio ->
        ItemModel.SimpleItemModel(
            id = ratio.name,
            title = ratio.shortDisplayName(),
            iconEndRes = if (ratio == state.photoRatio) R.drawable.ic_done_24px else null,
            iconEndColorRes = if (ratio == state.photoRatio) R.color.autofly_green else R.color.white,
        )
    } ?: emptyList())

    /**
     * When photoFormatRange is null, only the back row is shown.
     */
    private fun getItemsPhotoFormats() = listOf(
        ItemModel.SimpleItemModel(
            id = BACK_ITEM_ID,
            title = "",
            iconStartRes = R.drawable.ic_arrow_back_24px,
        )
    ) + (state.photoFormatRange?.map { format ->
        ItemModel.SimpleItemModel(
            id = format.name,
            title = format.shortDisplayName(),
            iconEndRes = if (format == state.photoFormat) R.drawable.ic_done_24px else null,
            iconEndColorRes = if (format == state.photoFormat) R.color.autofly_green else R.color.white,
        )
    } ?: emptyList())

    /**
     * Every row after BACK is a check row, so their taps are handled by the
     * CameraSettingsCheckItem branch of the click listener. The first check row reflects
     * useCurrentVideoFeedStorageLens. The rest show each available lens, ticked when storageLenses
     * contains it. A null storageLenses counts as not ticked.
     */
    private fun getItemsPhotoStorageLenses() = listOf(
        ItemModel.SimpleItemModel(
            id = BACK_ITEM_ID,
            title = context.getString(R.string.capture_lenses),
            iconStartRes = R.drawable.ic_arrow_back_24px,
        )
    ) + listOf(
        ItemModel.CheckItemModel(
            id = STORAGE_USE_CURRENT_LENS,
            title = context.getString(R.string.use_current_video_feed_as_storage_source),
            isSelected = state.useCurrentVideoFeedStorageLens
        )
    ) + (state.availableStorageLenses?.map { source ->
        ItemModel.CheckItemModel(
            id = source.name,
            title = context.getString(source.visibleNameRes()),
            isSelected = state.storageLenses?.contains(source) == true
        )
    } ?: emptyList())

    /**
     * Both rows are always present. When nothing is selected, the start icon falls back to a fixed
     * resolution or auto-fps icon, and labelEnd stays null.
     */
    private fun getItemsVideoMain(): List<ItemModel> = listOfNotNull(
        ItemModel.SimpleItemModel(
            id = VIDEO_RESOLUTIONS_ITEM_ID,
            title = context.getString(R.string.resolution),
            labelEnd = state.videoResolution?.shortDisplayName(),
            iconEndRes = if (state.videoResolutionAvailable) R.drawable.ic_arrow_right_24px else null,
            iconStartRes = state.videoResolution?.iconRes()
                ?: R.drawable.ic_hd,
        ),
        (ItemModel.SimpleItemModel(
            id = VIDEO_FPS_ITEM_ID,
            title = context.getString(R.string.frame_rate),
            labelEnd = state.videoFrameRate?.shortDisplayName(),
            iconEndRes = if (state.videoFrameRateAvailable) R.drawable.ic_arrow_right_24px else null,
            iconStartRes = state.videoFrameRate?.iconRes() ?: R.drawable.ic_autofps_select,
        )),
    )

    /**
     * When videoResolutionRange is null, only the back row is shown.
     */
    private fun getItemsVideoResolutions() = listOf(
        ItemModel.SimpleItemModel(
            id = BACK_ITEM_ID,
            title = "",
            iconStartRes = R.drawable.ic_arrow_back_24px,
        )
    ) + (state.videoResolutionRange?.map { resolution ->
        ItemModel.SimpleItemModel(
            id = resolution.name,
            title = resolution.shortDisplayName(),
            iconEndRes = if (resolution == state.videoResolution) R.drawable.ic_done_24px else null,
            iconEndColorRes = if (resolution == state.videoResolution) R.color.autofly_green else R.color.white,
        )
    } ?: emptyList())

    /**
     * When videoFrameRateRange is null, only the back row is shown.
     */
    private fun getItemsVideoFps() = listOf(
        ItemModel.SimpleItemModel(
            id = BACK_ITEM_ID,
            title = "",
            iconStartRes = R.drawable.ic_arrow_back_24px,
        )
    ) + (state.videoFrameRateRange?.map { fps ->
        ItemModel.SimpleItemModel(
            id = fps.name,
            title = fps.shortDisplayName(),
            iconEndRes = if (fps == state.videoFrameRate) R.drawable.ic_done_24px else null,
            iconEndColorRes = if (fps == state.videoFrameRate) R.color.autofly_green else R.color.white,
        )
    } ?: emptyList())

    /**
     * Each toggle row appears only when its state value is not null, and isActive is true only for
     * an explicit true. The reset and format rows are always present; tapping them shows the
     * confirm button instead of acting at once.
     */
    private fun getItemsSettingsMain(): List<ItemModel> = listOfNotNull(
        (if (state.ledOffWhenShooting != null) ItemModel.SimpleItemModel(
            id = SETTINGS_AUTO_TURN_OFF_LED,
            title = context.getString(R.string.led_off_when_shooting),
            isActive = state.ledOffWhenShooting == true
        ) else null),
        (if (state.lockGimbalWhenShooting != null) ItemModel.SimpleItemModel(
            id = SETTINGS_LOCK_GIMBAL_WHEN_SHOOTING,
            title = context.getString(R.string.lock_gimbal_when_shooting),
            isActive = state.lockGimbalWhenShooting == true
        ) else null),
        ItemModel.SimpleItemModel(
            id = SETTINGS_RESET_CAMERA_SETTINGS,
            title = context.getString(R.string.reset_camera_settings),
        ),
        ItemModel.SimpleItemModel(
            id = SETTINGS_FORMAT_SD,
            title = context.getString(R.string.format_sd_card),
        ),
    )

    /**
     * With forceShowMainScreen, handleState picks the tab from cameraMode, jumps to that tab's
     * main section and rebuilds without animation, even when the state is equal. Otherwise the
     * section is kept and the list is rebuilt only when the snapshot changed. Before the first
     * attach, itemAdapter is null and nothing is rebuilt.
     */
    fun setState(
        state: CameraSettingsState,
        forceShowMainScreen: Boolean = false
    ) {
        // Worked out before the field is overwritten; afterwards the comparison would always be
        // equal.
        val shouldUpdateList = this.state != state
        this.state = state
        if (forceShowMainScreen) {
            handleState(true)
        } else {
            if (shouldUpdateList) {
                // The animator is removed so that value updates from outside do not play the slide
                // animation. updateActiveTab puts it back on the next animated navigation.
                binding?.recyclerView?.itemAnimator = null
                itemAdapter?.setNewList(currentItems(), false)
            }
        }
    }

    private fun initViews() {
        binding?.confirmButton?.let {
            it.setTextSize(R.dimen.font_medium)
            it.setText(R.string.hold_to_confirm)
            // The pending id is read only when the hold starts or completes, not when the button
            // is set up. The button therefore acts on whichever row last called showConfirm.
            it.callback = object : ConfirmHoldListener {
                override fun onHoldStart() {
                    // Calling showConfirm again restarts the five-second timer, so the button is
                    // not hidden in the middle of a hold.
                    confirmModel.confirmId?.let(::showConfirm)
                }

                override fun onConfirmed() {
                    // Only the two destructive ids do anything. The button stays visible after the
                    // callback until the timer, a tab tap or BACK hides it.
                    when (confirmModel.confirmId) {
                        SETTINGS_FORMAT_SD -> callback?.formatSDCard()
                        SETTINGS_RESET_CAMERA_SETTINGS -> callback?.resetCameraSettings()
                    }
                }
            }
        }
        binding?.iconCamera?.setOnClickListener {
            // Dropping any pending confirm first means a tab switch can never leave the format or
            // reset action armed.
            hideConfirm()
            // Already on the photo tab with a photo mode selected: nothing to switch
            if (activeTab == Tab.PHOTO && (state.cameraMode == AutoflyCameraMode.SHOOT_PHOTO ||
                        state.cameraMode == AutoflyCameraMode.SHOOT_PHOTO_INTERVAL ||
                        state.cameraMode == AutoflyCameraMode.SHOOT_PHOTO_BURST ||
                        state.cameraMode == AutoflyCameraMode.SHOOT_PHOTO_AEB ||
                        state.cameraMode == AutoflyCameraMode.SHOOT_PHOTO_HYPER_LIGHT ||
                        state.cameraMode == AutoflyCameraMode.SHOOT_PHOTO_PANORAMA)
            ) {
                return@setOnClickListener
            }
            // This brings back the remembered photo mode. Example: in SHOOT_PHOTO_AEB the user
            // taps video, so lastPhotoMode is set to SHOOT_PHOTO_AEB, then taps camera, which
            // requests SHOOT_PHOTO_AEB. The tab and section switch right away, without waiting for
            // the new state.
            callback?.changeCameraMode(lastPhotoMode ?: AutoflyCameraMode.SHOOT_PHOTO)
            activeTab = Tab.PHOTO
            currentSection = Section.PHOTO_MAIN
            updateActiveTab()
        }
        binding?.iconVideo?.setOnClickListener {
            // Remembers the current photo mode so the camera tab can bring it back.
            if (state.cameraMode != AutoflyCameraMode.RECORD_VIDEO) lastPhotoMode = state.cameraMode ?: AutoflyCameraMode.SHOOT_PHOTO
            hideConfirm()
            // This check comes after lastPhotoMode and hideConfirm have already run. A repeat tap
            // therefore still clears a pending confirm.
            if (activeTab == Tab.VIDEO && state.cameraMode == AutoflyCameraMode.RECORD_VIDEO) return@setOnClickListener
            callback?.changeCameraMode(AutoflyCameraMode.RECORD_VIDEO)
            activeTab = Tab.VIDEO
            currentSection = Section.VIDEO_MAIN
            updateActiveTab()
        }
        // Only the view changes; the camera mode is left alone. The photo mode is remembered in
        // the same way as for the video icon.
        binding?.iconSettings?.setOnClickListener {
            if (state.cameraMode != AutoflyCameraMode.RECORD_VIDEO) lastPhotoMode = state.cameraMode ?: AutoflyCameraMode.SHOOT_PHOTO
            hideConfirm()
            if (activeTab == Tab.SETTINGS) return@setOnClickListener
            activeTab = Tab.SETTINGS
            currentSection = Section.SETTINGS_MAIN
            updateActiveTab()
        }
        // A new adapter pair is built on each attach. The listeners below are bound to it, so they
        // exist only once initViews has run.
        layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        itemAdapter = ItemAdapter()
        adapter = FastAdapter.with(itemAdapter!!)
        binding?.recyclerView?.layoutManager = layoutManager
        binding?.recyclerView?.itemAnimator = SlideRightAlphaAnimator()
        binding?.recyclerView?.adapter = adapter
        // Fixed ids are matched first, and the else branch handles selection rows whose ids are
        // enum names or numbers, based on currentSection. Most choices send the value to callback
        // and return to the parent section straight away, without waiting for the new state.
        // Returning true marks the click as handled.
        adapter?.onClickListener =
            { view: View?, adapter: IAdapter<IItem<out RecyclerView.ViewHolder>>, item: IItem<out RecyclerView.ViewHolder>, position: Int ->
                if (item is CameraSettingsItem) {
                    when (item.model.id) {
                        SETTINGS_AUTO_TURN_OFF_LED -> {
                            // Sends the opposite of the current value. A null value sends nothing,
                            // and such a row is not built anyway.
                            state.ledOffWhenShooting?.let { turn ->
                                callback?.changeLEDOffWhenShooting(!turn)
                            }
                        }

                        SETTINGS_LOCK_GIMBAL_WHEN_SHOOTING -> {
                            state.lockGimbalWhenShooting?.let { lock ->
                                callback?.changeLockGimbalWhenShooting(!lock)
                            }
                        }

                        SETTINGS_RESET_CAMERA_SETTINGS -> {
                            // Shows the confirm button and does nothing else. The action runs only
                            // through the hold in onConfirmed.
                            showConfirm(SETTINGS_RESET_CAMERA_SETTINGS)
                        }

                        SETTINGS_FORMAT_SD -> {
                            showConfirm(SETTINGS_FORMAT_SD)
                        }

                        PHOTO_MODE -> {
                            currentSection = Section.PHOTO_MODE
                            updateActiveTab()
                        }

                        PHOTO_RATION_ITEM_ID -> {
                            // Guarded by the same flag that decides the arrow icon in
                            // getItemsPhotoMain.
                            if (state.photoRatioRangeAvailable) {
                                currentSection = Section.PHOTO_RATIOS
                                updateActiveTab()
                            }
                        }

                        BACK_ITEM_ID -> {
                            hideConfirm()
                            // Always returns to the tab's main section. From the AEB offset or
                            // count lists this means photo main, not the AEB settings section.
                            currentSection = when (activeTab) {
                                Tab.PHOTO -> Section.PHOTO_MAIN
                                Tab.VIDEO -> Section.VIDEO_MAIN
                                Tab.SETTINGS -> Section.SETTINGS_MAIN
                            }
                            updateActiveTab()
                        }

                        PHOTO_FORMAT_ITEM_ID -> {
                            if (state.photoFormatRangeAvailable) {
                                currentSection = Section.PHOTO_FORMATS
                                updateActiveTab()
                            }
                        }

                        VIDEO_RESOLUTIONS_ITEM_ID -> {
                            if (state.videoResolutionAvailable) {
                                currentSection = Section.VIDEO_RESOLUTIONS
                                updateActiveTab()
                            }
                        }

                        VIDEO_FPS_ITEM_ID -> {
                            if (state.videoFrameRateAvailable) {
                                currentSection = Section.VIDEO_FPS
                                updateActiveTab()
                            }
                        }

                        STORAGE_SETTINGS -> {
                            if (state.storageSettingsCanChange) {
                                currentSection = Section.PHOTO_STORAGE
                                updateActiveTab()
                            }
                        }

                        AEB_SETTINGS_ITEM_ID -> {
                            currentSection = Section.PHOTO_AEB_SETTINGS
                            updateActiveTab()
                        }

                        AEB_EXPOSURE_OFFSET_ITEM_ID -> {
                            currentSection = Section.PHOTO_AEB_OFFSET_SETTINGS
                            updateActiveTab()
                        }

                        AEB_PHOTO_COUNT_ITEM_ID -> {
                            currentSection = Section.PHOTO_AEB_PHOTO_COUNT_SETTINGS
                            updateActiveTab()
                        }

                        PANORAMA_MODE_ITEM_ID -> {
                            currentSection = Section.PHOTO_PANORAMA_SETTINGS
                            updateActiveTab()
                        }

                        INTERVAL_PHOTO_SETTINGS_ID -> {
                            currentSection = Section.PHOTO_INTERVAL_SETTINGS
                            updateActiveTab()
                        }

                        else -> {
                            // Reached only for ids that match no fixed constant, so those
                            // constants must never equal an enum name or a number string used as a
                            // row id.
                            when (currentSection) {
                                Section.PHOTO_MODE -> {
                                    // When the id matches no mode, nothing is sent, but the
                                    // section still returns to photo main.
                                    AutoflyCameraMode.entries.firstOrNull { it.name == item.model.id }
                                        ?.let {
                                            callback?.changeCameraMode(it)
                                        }
                                    currentSection = Section.PHOTO_MAIN
                                    updateActiveTab()
                                }

                                // Same pattern for photo ratios: look the id up by name, send the
                                // change, and return to photo main.
                                Section.PHOTO_RATIOS -> {
                                    AutoflyPhotoRatio.entries.firstOrNull { it.name == item.model.id }
                                        ?.let {
                                            callback?.changePhotoRatio(it)
                                        }
                                    currentSection = Section.PHOTO_MAIN
                                    updateActiveTab()
                                }

                                Section.PHOTO_FORMATS -> {
                                    AutoflyPhotoFormat.entries.firstOrNull { it.name == item.model.id }
                                        ?.let {
                                            callback?.changePhotoFormat(it)
                                        }
                                    currentSection = Section.PHOTO_MAIN
                                    updateActiveTab()
                                }

                                // Video choices return to VIDEO_MAIN, the main section of their
                                // own tab.
                                Section.VIDEO_RESOLUTIONS -> {
                                    AutoflyCameraVideoResolution.entries
                                        .firstOrNull { it.name == item.model.id }
                                        ?.let {
                                            callback?.changeResolution(it)
                                        }
                                    currentSection = Section.VIDEO_MAIN
                                    updateActiveTab()
                                }

                                Section.VIDEO_FPS -> {
                                    AutoflyCameraFrameRate.entries.firstOrNull { it.name == item.model.id }
                                        ?.let {
                                            callback?.changeFrameRate(it)
                                        }
                                    currentSection = Section.VIDEO_MAIN
                                    updateActiveTab()
                                }

                                Section.PHOTO_STORAGE -> {
                                    if (item.model.id == STORAGE_USE_CURRENT_LENS) {
                                        callback?.onUseCurrentVideoFeedStorageLens(!state.useCurrentVideoFeedStorageLens)
                                    } else {
                                        val storageLen =
                                            AutoflyStorageLensSource.entries.firstOrNull {
                                                it.name == item.model.id
                                            }
                                        if (storageLen != null) {
                                            val current =
                                                state.storageLenses?.contains(storageLen) == true
                                            callback?.onStorageLensSelected(storageLen, !current)
                                        }
                                    }
                                }

                                // Goes back to the AEB settings section, one level up, instead of
                                // photo main.
                                Section.PHOTO_AEB_OFFSET_SETTINGS -> {
                                    AutoflyAEBExposureOffset.entries
                                        .firstOrNull { it.name == item.model.id }
                                        ?.let {
                                            callback?.changeAEBExposureOffset(it)
                                        }
                                    currentSection = Section.PHOTO_AEB_SETTINGS
                                    updateActiveTab()
                                }

                                Section.PHOTO_AEB_PHOTO_COUNT_SETTINGS -> {
                                    // The row id is the decimal count, for example "5" becomes 5.
                                    // An id that is not a number sends nothing.
                                    item.model.id.toIntOrNull()
                                        ?.let { callback?.changeAEBPhotoCount(it) }
                                    currentSection = Section.PHOTO_AEB_SETTINGS
                                    updateActiveTab()
                                }

                                Section.PHOTO_PANORAMA_SETTINGS -> {
                                    AutoflyPanoramaMode.entries
                                        .firstOrNull { it.name == item.model.id }
                                        ?.let {
                                            callback?.changePanoramaMode(it)
                                        }
                                    currentSection = Section.PHOTO_MAIN
                                    updateActiveTab()
                                }

                                else -> {}
                            }
                        }
                    }
                }
                if (item is CameraSettingsCheckItem) {
                    // Storage rows toggle one lens by sending the opposite of its current
                    // membership, for example a ticked lens is sent as false. The section stays
                    // open so several lenses can be changed, and the ticks refresh when setState
                    // delivers the new state.
                    when (currentSection) {
                        Section.PHOTO_STORAGE -> {
                            if (item.model.id == STORAGE_USE_CURRENT_LENS) {
                                callback?.onUseCurrentVideoFeedStorageLens(!state.useCurrentVideoFeedStorageLens)
                            } else {
                                val storageLen = AutoflyStorageLensSource.entries.firstOrNull {
                                    it.name == item.model.id
                                }
                                if (storageLen != null) {
                                    val current = state.storageLenses?.contains(storageLen) == true
                                    callback?.onStorageLensSelected(storageLen, !current)
                                }
                            }
                        }

                        else -> {}
                    }
                }
                true
            }
        // Four hooks are bound to the step buttons of selector rows. This one, on
        // buttonDecreaseTen, subtracts changeSmallStep; for example, a value of 5 with step 1
        // gives 4. Clamping and the callback happen in handleValueChanged.
        adapter?.addEventHook(object : ClickEventHook<IItem<out RecyclerView.ViewHolder>>() {
            override fun onBind(viewHolder: RecyclerView.ViewHolder): View? {
                // Other view holders return null, so the hook is not attached to them.
                return if (viewHolder is BindingViewHolder<*>) {
                    (viewHolder.binding as? ItemCameraSettingsSelectorBinding)?.selector?.binding?.buttonDecreaseTen
                } else {
                    null
                }
            }

            override fun onClick(
                v: View,
                pos: Int,
                fastAdapter: FastAdapter<IItem<out RecyclerView.ViewHolder>>,
                item: IItem<out RecyclerView.ViewHolder>
            ) {
                (item as? CameraSettingsSelectorItem)?.model?.let { model ->
                    val newValue = model.value - model.changeSmallStep
                    handleValueChanged(model, newValue)
                }
            }
        })
        // The hook on buttonIncreaseTen adds changeSmallStep; for example, 59 plus 1 gives 60.
        adapter?.addEventHook(object : ClickEventHook<IItem<out RecyclerView.ViewHolder>>() {
            override fun onBind(viewHolder: RecyclerView.ViewHolder): View? {
                return if (viewHolder is BindingViewHolder<*>) {
                    (viewHolder.binding as? ItemCameraSettingsSelectorBinding)?.selector?.binding?.buttonIncreaseTen
                } else {
                    null
                }
            }

            override fun onClick(
                v: View,
                pos: Int,
                fastAdapter: FastAdapter<IItem<out RecyclerView.ViewHolder>>,
                item: IItem<out RecyclerView.ViewHolder>
            ) {
                (item as? CameraSettingsSelectorItem)?.model?.let { model ->
                    val newValue = model.value + model.changeSmallStep
                    handleValueChanged(model, newValue)
                }
            }
        })
        // The hook on buttonDecreaseHundred subtracts changeBigStep, with a fallback of 10 for the
        // interval time and 100 otherwise. Example: a count of 5 minus 10 gives -5, which
        // handleValueChanged clamps to min 1.
        adapter?.addEventHook(object : ClickEventHook<IItem<out RecyclerView.ViewHolder>>() {
            override fun onBind(viewHolder: RecyclerView.ViewHolder): View? {
                return if (viewHolder is BindingViewHolder<*>) {
                    (viewHolder.binding as? ItemCameraSettingsSelectorBinding)?.selector?.binding?.buttonDecreaseHundred
                } else {
                    null
                }
            }

            override fun onClick(
                v: View,
                pos: Int,
                fastAdapter: FastAdapter<IItem<out RecyclerView.ViewHolder>>,
                item: IItem<out RecyclerView.ViewHolder>
            ) {
                (item as? CameraSettingsSelectorItem)?.model?.let { model ->
                    val newValue = model.value - (model.changeBigStep ?: when (model.id) {
                        INTERVAL_PHOTO_TIME_CHANGE_ID -> 10
                        else -> 100
                    })
                    handleValueChanged(model, newValue)
                }
            }
        })
        // The hook on buttonIncreaseHundred adds the big step. Example: an interval time of 55
        // plus 10 gives 65, which is clamped to max 60.
        adapter?.addEventHook(object : ClickEventHook<IItem<out RecyclerView.ViewHolder>>() {
            override fun onBind(viewHolder: RecyclerView.ViewHolder): View? {
                return if (viewHolder is BindingViewHolder<*>) {
                    (viewHolder.binding as? ItemCameraSettingsSelectorBinding)?.selector?.binding?.buttonIncreaseHundred
                } else {
                    null
                }
            }

            override fun onClick(
                v: View,
                pos: Int,
                fastAdapter: FastAdapter<IItem<out RecyclerView.ViewHolder>>,
                item: IItem<out RecyclerView.ViewHolder>
            ) {
                (item as? CameraSettingsSelectorItem)?.model?.let { model ->
                    val newValue = model.value + (model.changeBigStep ?: when (model.id) {
                        INTERVAL_PHOTO_TIME_CHANGE_ID -> 10
                        else -> 100
                    })
                    handleValueChanged(model, newValue)
                }
            }
        })
        // The first fill after attach keeps the current section, so a re-attach shows the same
        // sub-screen, with animation.
        handleState()
    }

    /**
     * Only SHOOT_PHOTO and RECORD_VIDEO pick a tab; the other photo modes leave activeTab as it
     * is. Example: with SHOOT_PHOTO_AEB while on the settings tab, the settings tab stays. A
     * forced switch to the main section is drawn without animation.
     */
    private fun handleState(forceShowMainScreen: Boolean = false) {
        activeTab = when (state.cameraMode) {
            AutoflyCameraMode.SHOOT_PHOTO -> Tab.PHOTO
            AutoflyCameraMode.RECORD_VIDEO -> Tab.VIDEO
            else -> activeTab
        }
        if (forceShowMainScreen) {
            currentSection = when (activeTab) {
                Tab.PHOTO -> Section.PHOTO_MAIN
                Tab.VIDEO -> Section.VIDEO_MAIN
                Tab.SETTINGS -> Section.SETTINGS_MAIN
            }
        }
        updateActiveTab(!forceShowMainScreen)
    }

    /**
     * Rebuilds the whole list from currentSection every time; it does not compare with the old
     * items.
     */
    private fun updateActiveTab(withAnimation: Boolean = true) {
        val activeColor = context.color(R.color.autofly_blue)
        val inactiveColor = context.color(R.color.transparent)

        binding?.iconCamera?.setBackgroundColor(
            if (activeTab == Tab.PHOTO) activeColor else inactiveColor
        )
        binding?.iconVideo?.setBackgroundColor(
            if (activeTab == Tab.VIDEO) activeColor else inactiveColor
        )
        binding?.iconSettings?.setBackgroundColor(
            if (activeTab == Tab.SETTINGS) activeColor else inactiveColor
        )

        // The layout above the list is hidden on the settings tab and shown on the photo and video
        // tabs.
        binding?.customViewsLayout?.visibleElseGone(activeTab != Tab.SETTINGS)
        if (withAnimation) {
            binding?.recyclerView?.apply {
                // The animator is recreated only when setState or a forced rebuild removed it, so
                // an existing one is reused.
                if (itemAnimator == null) {
                    itemAnimator = SlideRightAlphaAnimator()
                }
            }
        } else {
            binding?.recyclerView?.itemAnimator = null
        }
        itemAdapter?.setNewList(currentItems(), false)
    }

    /**
     * The when over Section has no else, so adding a Section value requires a branch here. Each
     * model type maps to its own item class, and the click listener and hooks tell them apart.
     */
    private fun currentItems() = when (currentSection) {
        Section.PHOTO_RATIOS -> getItemsPhotoRatios()
        Section.PHOTO_MODE -> getItemsPhotoMode()
        Section.PHOTO_AEB_OFFSET_SETTINGS -> getAebOffsetItems()
        Section.PHOTO_AEB_PHOTO_COUNT_SETTINGS -> getAebCountItems()
        Section.PHOTO_PANORAMA_SETTINGS -> getPanoramaModeItems()
        Section.PHOTO_FORMATS -> getItemsPhotoFormats()
        Section.VIDEO_RESOLUTIONS -> getItemsVideoResolutions()
        Section.VIDEO_FPS -> getItemsVideoFps()
        Section.PHOTO_STORAGE -> getItemsPhotoStorageLenses()
        Section.PHOTO_MAIN -> getItemsPhotoMain()
        Section.VIDEO_MAIN -> getItemsVideoMain()
        Section.SETTINGS_MAIN -> getItemsSettingsMain()
        Section.PHOTO_INTERVAL_SETTINGS -> getItemsIntervalSettings()
        Section.PHOTO_AEB_SETTINGS -> getItemsAEBSettings()
    }.map {
        when (it) {
            is ItemModel.SimpleItemModel -> CameraSettingsItem(it)
            is ItemModel.SelectorIntItemModel -> CameraSettingsSelectorItem(it)
            is ItemModel.CheckItemModel -> CameraSettingsCheckItem(it)
        }
    }

    private fun showConfirm(id: String) {
        // The id is kept with the current time. onConfirmed and the timer read the id.
        confirmModel = ConfirmModel(id, System.currentTimeMillis())
        binding?.confirmButton?.visible()
        binding?.confirmSpace?.visible()
        // The previous timer job is handed to cancelCoroutine and forgotten before a new one
        // starts, so one pending hide at most is kept here.
        confirmHideJob.cancelCoroutine()
        confirmHideJob = null
        // Hide the confirm button again if it was not used within 5 seconds
        confirmHideJob = lifecycleScope.launch(CoroutineExceptionHandler { _, _ -> }) {
            delay(5000L)
            // Hides only if the same action is still pending. If hideConfirm or another
            // showConfirm replaced the model in the meantime, this does nothing.
            if (confirmModel.confirmId == id) {
                confirmModel = ConfirmModel()
                binding?.confirmButton?.gone()
                binding?.confirmSpace?.gone()
            }
        }
    }

    /**
     * Called on tab taps and BACK. It clears the timer, the pending id and both views together, so
     * onConfirmed then matches no id.
     */
    private fun hideConfirm() {
        confirmHideJob.cancelCoroutine()
        confirmHideJob = null
        confirmModel = ConfirmModel()
        binding?.confirmButton?.gone()
        binding?.confirmSpace?.gone()
    }

    /**
     * Clamps to the row's bounds and sends a value only when the clamped value differs. Example:
     * at max 60, pressing plus gives 61, clamped to 60, so nothing is sent. The displayed value
     * changes only when a new state arrives through setState.
     */
    private fun handleValueChanged(item: ItemModel.SelectorIntItemModel, newValue: Int) {
        val value = newValue.coerceIn(item.min, item.max)
        if (value != item.value) {
            when (item.id) {
                INTERVAL_PHOTO_TIME_CHANGE_ID -> callback?.changeIntervalShootTime(value)
                INTERVAL_PHOTO_COUNT_CHANGE_ID -> callback?.changeIntervalShootCount(value)
            }
        }
    }

    /**
     * Row ids used by the click listener. They must stay distinct from each other, from enum names
     * and from number strings, because the listener's first when checks them before any
     * section-based lookup.
     */
    companion object {
        // settings
        private const val SETTINGS_RESET_CAMERA_SETTINGS = "reset_camera_settings"
        private const val SETTINGS_FORMAT_SD = "settings_format_sd_item"
        private const val SETTINGS_AUTO_TURN_OFF_LED = "settings_auto_turn_off_led"
        private const val SETTINGS_LOCK_GIMBAL_WHEN_SHOOTING = "lock_gimbal_when_shooting"

        // general
        private const val BACK_ITEM_ID = "back_item"

        // photo
        private const val PHOTO_RATION_ITEM_ID = "photo_ratio_item"
        private const val PHOTO_MODE = "photo_mode"
        private const val PHOTO_FORMAT_ITEM_ID = "photo_format_item"
        private const val VIDEO_FPS_ITEM_ID = "video_fps_item"
        private const val VIDEO_RESOLUTIONS_ITEM_ID = "video_resolution_item"
        private const val STORAGE_SETTINGS = "storage_settings"
        /**
         * Not matched by the listener's first when. It is recognised only inside the PHOTO_STORAGE
         * branches.
         */
        private const val STORAGE_USE_CURRENT_LENS = "use_current_video_feed_as_storage_lens"
        private const val AEB_SETTINGS_ITEM_ID = "aeb_settings_item"
        private const val AEB_EXPOSURE_OFFSET_ITEM_ID = "aeb_exposure_offset_item"
        private const val AEB_PHOTO_COUNT_ITEM_ID = "aeb_photo_count_item"
        private const val PANORAMA_MODE_ITEM_ID = "panorama_mode_item"
        private const val INTERVAL_PHOTO_SETTINGS_ID = "interval_photo_settings"
        /**
         * Also picks the big-step fallback of 10 when a selector row has no changeBigStep.
         */
        private const val INTERVAL_PHOTO_TIME_CHANGE_ID = "interval_photo_time_change"
        private const val INTERVAL_PHOTO_COUNT_CHANGE_ID = "interval_photo_count_change"
    }
}
