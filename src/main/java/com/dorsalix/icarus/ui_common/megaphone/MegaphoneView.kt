/*
 * Renders a megaphone control panel from a MegaphoneState and a list of recent audio files, and
 * turns every tap into a request on MegaphoneViewCallback rather than changing that state itself.
 * Assigning state or recentFiles redraws the matching part of the screen, and attaching to a
 * window redraws both again. updateState also refreshes the recent list, because which list group
 * shows depends on the work mode. The two real-time animators are built once during setup, started
 * or ended by updateState, and ended on detach. Inline file renaming is a two-step flow: the row
 * popup stores the file name, and the accept or cancel handlers clear it.
 */
package com.dorsalix.icarus.ui_common.megaphone

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.SeekBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isGone
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.adapters.ItemAdapter
import com.mikepenz.fastadapter.binding.BindingViewHolder
import com.mikepenz.fastadapter.listeners.ClickEventHook
import com.dorsalix.icarus.core_common.color
import com.dorsalix.icarus.core_common.hideKeyboard
import com.dorsalix.icarus.core_common.setTint
import com.dorsalix.icarus.core_common.showKeyboard
import com.dorsalix.icarus.core_common.textColor
import com.dorsalix.icarus.core_common.ui.gone
import com.dorsalix.icarus.core_common.ui.visible
import com.dorsalix.icarus.core_common.ui.visibleElseGone
import com.dorsalix.icarus.core_models.local.megaphone.MegaphoneAudioFile
import com.dorsalix.icarus.core_models.local.megaphone.MegaphonePlayMode
import com.dorsalix.icarus.core_models.local.megaphone.MegaphoneState
import com.dorsalix.icarus.core_models.local.megaphone.MegaphoneWorkMode
import com.dorsalix.icarus.ui_common.CommonPopups
import com.dorsalix.icarus.ui_common.R
import com.dorsalix.icarus.ui_common.databinding.ItemMegaphoneFileBinding
import com.dorsalix.icarus.ui_common.databinding.ViewMegaphoneBinding
import java.io.File

/**
 * A ConstraintLayout that is its own LifecycleOwner. It is RESUMED on attach and CREATED on
 * detach. In edit mode the layout is inflated without a binding, so all update methods do nothing.
 */
class MegaphoneView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), LifecycleOwner {

    /**
     * Driven only by onAttachedToWindow and onDetachedFromWindow; lifecycle exposes it to
     * observers.
     */
    private val lifecycleRegistry = LifecycleRegistry(this)

    /**
     * Stays null in edit mode, which is why every setup and update method begins with `_binding ?:
     * return`.
     */
    private var _binding: ViewMegaphoneBinding? = null

    /**
     * Every handler calls it with ?., so while it is null user actions are dropped without any
     * visible effect.
     */
    var callback: MegaphoneViewCallback? = null

    /**
     * The setter redraws on every assignment, even when the new value equals the old one;
     * redrawing is a no-op without a binding.
     */
    var state: MegaphoneState = MegaphoneState()
        set(value) {
            field = value
            updateState()
        }

    /**
     * Each assignment rebuilds the whole list, because updateRecentFiles replaces the adapter's
     * items rather than diffing them.
     */
    var recentFiles: List<MegaphoneAudioFile> = listOf()
        set(value) {
            field = value
            updateRecentFiles()
        }

    override val lifecycle: Lifecycle get() = lifecycleRegistry

    /**
     * Only the volume icon handler writes this: it keeps the last non-zero volume so that unmuting
     * restores it, or 50 if the panel has not been muted since it was created.
     */
    private var prevVolume: Int = 50

    private var layoutManager: LinearLayoutManager? = null
    private var adapter: FastAdapter<MegaphoneRecentItem>? = null
    private var itemAdapter: ItemAdapter<MegaphoneRecentItem>? = null

    /**
     * Non-null only while the inline rename is open; the accept handler returns early while it is
     * null.
     */
    private var originalRenameFileName: String? = null

    /**
     * Both animators target realTimeButtonBackground; they are created in setupListeners, which is
     * why they stay null in edit mode.
     */
    private var realTimeSizeAnimator: ObjectAnimator? = null
    private var realTimeRotationAnimator: ObjectAnimator? = null

    init {
        if (isInEditMode) {
            LayoutInflater.from(context).inflate(R.layout.view_megaphone, this, true)
        } else {
            _binding = ViewMegaphoneBinding.inflate(LayoutInflater.from(context), this, true)
            setupListeners()
            setupRecyclerViews()
        }
    }

    /**
     * Setters may have run before attach, so the current state and list are applied again here
     * once the lifecycle is RESUMED.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (!isInEditMode) {
            lifecycleRegistry.currentState = Lifecycle.State.RESUMED
            updateState()
            updateRecentFiles()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (!isInEditMode) {
            // A view detached before it was ever attached stays INITIALIZED; otherwise it drops
            // back to CREATED so that a later attach can resume it again.
            if (lifecycleRegistry.currentState != Lifecycle.State.INITIALIZED) {
                lifecycleRegistry.currentState = Lifecycle.State.CREATED
            }
            // The binding, adapters, animators and callback are kept for a re-attach, whose
            // updateState starts the animators again while broadcasting.
            realTimeSizeAnimator?.end()
            realTimeRotationAnimator?.end()
        }
    }

    /**
     * When there is no binding (edit mode) this returns without doing anything.
     * The trailing Unit is the value of with().
     */
    private fun setupListeners() {
        with(_binding ?: return) {
        close.setOnClickListener { callback?.onClose() }

        // Only user drags are reported, so the progress assigned in updateState cannot echo back
        // into the callback.
        volumeSlider.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                if (fromUser) callback?.onVolumeChanged(progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}

            override fun onStopTrackingTouch(seekBar: SeekBar?) {}
        })

        // Asks for the other play mode; the icon changes only once a new state is assigned.
        playModeButton.setOnClickListener {
            val newMode = when (state.playMode) {
                MegaphonePlayMode.SINGLE -> MegaphonePlayMode.LOOP
                MegaphonePlayMode.LOOP -> MegaphonePlayMode.SINGLE
            }
            callback?.onPlayModeChanged(newMode)
        }

        // Requests the opposite of the current playing flag, so a second tap before the state
        // updates sends the same request again.
        playStopButton.setOnClickListener { callback?.onPlayStopClick(!state.isPlaying) }

        modeRealTimeButton.setOnClickListener { callback?.onWorkModeClick(MegaphoneWorkMode.REAL_TIME) }

        // Voice mode is refused while real-time broadcasting is on; switching to real-time has no
        // such check.
        modeFileSelectionButton.setOnClickListener {
            if (state.isRealTimeBroadcasting) {
                this@MegaphoneView.callback?.showError(
                    context.getString(R.string.error_megaphone_start_real_time_broadcasting_in_progress)
                )
            } else {
                this@MegaphoneView.callback?.onWorkModeClick(MegaphoneWorkMode.VOICE)
            }
        }

        // Starting or stopping the real-time broadcast is refused while an audio recording is
        // running.
        realTimeRecordButton.setOnClickListener {
            if (state.isRecordingAudio) {
                this@MegaphoneView.callback?.showError(
                    context.getString(R.string.error_megaphone_recording_in_progress)
                )
            } else {
                this@MegaphoneView.callback?.onRecordClick(!state.isRealTimeBroadcasting)
            }
        }

        recordButton.setOnClickListener { callback?.onRecordClick(!state.isRecordingAudio) }

        // Blank text is ignored; the input is cleared only after a submit has been sent.
        ttsSubmitButton.setOnClickListener {
            val text = ttsInput.text?.toString().orEmpty()
            if (text.isNotBlank()) {
                callback?.onTtsSubmit(text)
                ttsInput.text?.clear()
            }
        }

        selectFileButtonLayout.setOnClickListener { callback?.onSelectFileClick() }

        // The keyboard's Done action goes through the accept button's handler, so both paths
        // behave the same; other actions are not consumed.
        renameInput.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                renameAcceptButton.performClick()
                context.hideKeyboard(renameInput)
                return@setOnEditorActionListener true
            }
            return@setOnEditorActionListener false
        }

        renameAcceptButton.setOnClickListener {
            // Any exception inside is swallowed by runCatching, and the bare return leaves the
            // click lambda when no rename is open.
            runCatching {
                context.hideKeyboard(renameInput)
                val originalFileName = originalRenameFileName ?: return@setOnClickListener
                var renameInputText = renameInput.text?.toString().orEmpty()
                // The name is compared up to its first dot. For "clip.v2.mp3", originalName is
                // "clip" and ext is "mp3", so typing "intro" requests "intro.mp3", while typing
                // "clip" just closes the rename without a callback.
                val originalName = originalFileName.substringBefore(".")
                if (renameInputText.isBlank()) {
                    callback?.showError(context.getString(R.string.error_empty))
                } else if (originalName == renameInputText) {
                    renameLayout.gone()
                    originalRenameFileName = null
                } else {
                    // The empty default means a name with no dot gets no extension appended.
                    val ext = originalFileName.substringAfterLast(".", "")
                    if (ext.isNotEmpty()) {
                        renameInputText += ".$ext"
                    }
                    callback?.renameRecentFile(originalFileName, renameInputText)
                }
                renameLayout.gone()
                originalRenameFileName = null
            }
        }

        renameCancelButton.setOnClickListener {
            context.hideKeyboard(renameInput)
            renameLayout.gone()
            originalRenameFileName = null
        }

        // Toggles mute: at volume 70 a tap stores 70 and sends 0; a tap while the state volume is
        // 0 sends the stored value back.
        volumeIcon.setOnClickListener {
            if (state.volume > 0) {
                prevVolume = state.volume
                volumeSlider.progress = 0
                callback?.onVolumeChanged(0)
            } else {
                volumeSlider.progress = prevVolume
                callback?.onVolumeChanged(prevVolume)
            }
        }

        stopUploadButton.setOnClickListener {
            callback?.stopFileUpload()
        }

        autoPlayButton.setOnClickListener {
            callback?.onAutoPlayChanged(!state.autoPlay)
        }

        // Scales from the view's current scale to 1.2 and rotates 0 to 10 degrees over 2 s, then
        // plays backwards, repeating without end.
        realTimeSizeAnimator = ObjectAnimator.ofPropertyValuesHolder(
            realTimeButtonBackground,
            PropertyValuesHolder.ofFloat("scaleX", 1.2f),
            PropertyValuesHolder.ofFloat("scaleY", 1.2f),
            PropertyValuesHolder.ofFloat("rotation", 0f, 10f)
        ).apply {
            duration = 2000
            repeatCount = ObjectAnimator.INFINITE
            repeatMode = ObjectAnimator.REVERSE
        }

        // One full turn every 36 s, restarting from 0 each cycle.
        realTimeRotationAnimator = ObjectAnimator.ofFloat(realTimeButtonBackground, "rotation", 0f, 360f).apply {
            duration = 36000
            repeatCount = ObjectAnimator.INFINITE
            repeatMode = ObjectAnimator.RESTART
        }

        // The trailing Unit is the value of with().
        Unit
    }
    }

    private fun setupRecyclerViews() {
        with(_binding ?: return) {
        layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        itemAdapter = ItemAdapter()
        adapter = FastAdapter.with(itemAdapter!!)
        recentFilesRecycler.layoutManager = layoutManager
        // The item animator is removed, so replacing the whole list on each update causes no
        // change animations.
        recentFilesRecycler.itemAnimator = null
        recentFilesRecycler.adapter = adapter
        // Tapping a row asks to upload that file unless recording, broadcasting or an upload is
        // already active; returning true consumes the click.
        adapter?.let { adapter ->
            adapter.onClickListener = { _, _, item, _ ->
                if (state.isRecordingAudio || state.isRealTimeBroadcasting || state.isUploadingFile) {
                    callback?.showError(
                        context.getString(R.string.cannot_select_file_while_megaphone_is_in_use)
                    )
                } else {
                    callback?.uploadFile(item.model.fileName)
                }
                true
            }
        }
        // The hook attaches only to the more button of rows bound with ItemMegaphoneFileBinding;
        // any other holder returns null and gets no hook.
        adapter?.let { adapter ->
            adapter.addEventHook(object : ClickEventHook<MegaphoneRecentItem>() {
                override fun onBind(viewHolder: RecyclerView.ViewHolder): View? {
                    return if (viewHolder is BindingViewHolder<*>) {
                        val binding = viewHolder.binding
                        (binding as? ItemMegaphoneFileBinding)?.moreButton
                    } else {
                        null
                    }
                }

                override fun onClick(v: View, position: Int, fastAdapter: FastAdapter<MegaphoneRecentItem>, item: MegaphoneRecentItem) {
                    showMorePopup(v, item)
                }
            })
        }
        // A long press opens the same rename and delete popup as the more button.
        adapter?.let { adapter ->
            adapter.onLongClickListener = { anchor, _, item, _ ->
                showMorePopup(anchor, item)
                true
            }
        }
    }
    }

    /**
     * Redraws every control from the current state; it runs on each state assignment and on
     * attach.
     */
    private fun updateState() {
        with(_binding ?: return) {
        modeRealTimeButton.setBackgroundColor(
            context.color(
                if (state.workMode == MegaphoneWorkMode.REAL_TIME) {
                    R.color.autofly_blue
                } else {
                    R.color.autofly_black2
                }
            )
        )
        modeFileSelectionButton.setBackgroundColor(
            context.color(
                if (state.workMode == MegaphoneWorkMode.VOICE) {
                    R.color.autofly_blue
                } else {
                    R.color.autofly_black2
                }
            )
        )
        // Each work mode shows only its own group of controls, and auto-play appears only in voice
        // mode.
        realTimeControls.visibleElseGone(state.workMode == MegaphoneWorkMode.REAL_TIME)
        ttsControls.visibleElseGone(state.workMode == MegaphoneWorkMode.TTS)
        fileUploadControls.visibleElseGone(state.workMode == MegaphoneWorkMode.VOICE)
        autoPlayButton.visibleElseGone(state.workMode == MegaphoneWorkMode.VOICE)
        // Assigning progress here does not reach the callback, because the listener only reports
        // changes with fromUser set.
        volumeSlider.progress = state.volume
        volumeIcon.setImageResource(
            if (state.volume == 0) {
                R.drawable.ic_volume_off_black_24dp
            } else {
                R.drawable.ic_volume_up_black_24dp
            }
        )
        playModeButton.setImageResource(
            when (state.playMode) {
                MegaphonePlayMode.SINGLE -> R.drawable.ic_repeat_one
                MegaphonePlayMode.LOOP -> R.drawable.ic_repeat
            }
        )
        // Play-mode and play/stop buttons are hidden in real-time mode.
        playModeButton.visibleElseGone(state.workMode != MegaphoneWorkMode.REAL_TIME)
        playStopButton.setImageResource(
            if (state.isPlaying) {
                R.drawable.ic_stop_24px
            } else {
                R.drawable.ic_play_arrow_24dp
            }
        )
        playStopButton.setTint(
            if (state.isPlaying) {
                R.color.autofly_red
            } else {
                R.color.autofly_green
            }
        )
        playStopButton.visibleElseGone(state.workMode != MegaphoneWorkMode.REAL_TIME)
        val realTimeBroadcasting = state.isRealTimeBroadcasting
        realTimeRecordButton.setBackgroundResource(
            if (realTimeBroadcasting) {
                R.drawable.drawable_red_circle
            } else {
                R.drawable.drawable_circle_blue_idle
            }
        )
        realTimeRecordButton.setImageResource(
            if (realTimeBroadcasting) {
                R.drawable.ic_stop_24px
            } else {
                R.drawable.ic_mic_black_24dp
            }
        )
        realTimeButtonBackground.visibleElseGone(realTimeBroadcasting)
        realTimeLabel.setText(
            if (realTimeBroadcasting) {
                R.string.broadcasting
            } else {
                R.string.megaphone_start_real_time_broadcasting
            }
        )
        realTimeLabel.setBackgroundResource(
            if (realTimeBroadcasting) {
                R.drawable.drawable_real_time_megaphone_background
            } else {
                // A resource id of 0 removes the label's background.
                0
            }
        )
        val recordingAudio = state.isRecordingAudio
        recordButton.setBackgroundResource(
            if (recordingAudio) {
                R.drawable.drawable_red_circle
            } else {
                R.drawable.drawable_circle_blue_idle
            }
        )
        recordButton.setImageResource(
            if (recordingAudio) {
                R.drawable.ic_stop_24px
            } else {
                R.drawable.ic_mic_black_24dp
            }
        )

        // The text is the status name, plus ", upload progress 40" when uploadProgress is 40; with
        // no progress only the name shows.
        statusLabel.text = buildString {
            append(state.status.name)
            state.uploadProgress?.let { progress ->
                append(", upload progress $progress")
            }
        }

        // Recent-group visibility depends on workMode, so the list is refreshed here as well as
        // when recentFiles is set. In file mode that is needed only while both groups are still
        // hidden, as text mode leaves them.
        if (state.workMode != MegaphoneWorkMode.VOICE || (recentGroup.isGone && emptyRecentGroup.isGone)) {
            updateRecentFiles()
        }

        if (realTimeBroadcasting) {
            // start only an existing animator that is not running yet, otherwise reset
            if (realTimeSizeAnimator?.isStarted == false) {
                // A null animator fails the isStarted == false check, so this path resets the
                // scale instead of starting anything.
                realTimeSizeAnimator?.start()
            } else {
                realTimeRecordButton.scaleX = 1f
                realTimeRecordButton.scaleY = 1f
            }
            if (realTimeRotationAnimator?.isStarted == false) {
                realTimeRotationAnimator?.start()
            } else {
                realTimeButtonBackground.rotation = 0f
            }
        } else {
            // end() leaves the animated values at their end points, so scale and rotation are set
            // back to their resting values right after.
            realTimeSizeAnimator?.end()
            realTimeRotationAnimator?.end()
            realTimeRecordButton.scaleX = 1f
            realTimeRecordButton.scaleY = 1f
            realTimeButtonBackground.rotation = 0f
        }

        // The progress bar keeps its last value when uploadProgress is null, since it is only
        // written for a non-null value.
        uploadProgressGroup.visibleElseGone(state.isUploadingFile)
        state.uploadProgress?.also { progress ->
            uploadProgressBar.progress = progress
        }
        autoPlayButton.setTint(
            if (state.autoPlay) {
                R.color.autofly_green
            } else {
                R.color.white_60
            }
        )
        currentFileLabel.visibleElseGone(state.workMode == MegaphoneWorkMode.VOICE)
        // Shows only the part after the last path separator, or the no-file text when no path has
        // been pushed.
        currentFileLabel.text = state.pushedFilePath?.let { path ->
            runCatching {
                path.substringAfterLast(File.separator)
            }.getOrNull()
        } ?: context.getString(R.string.no_file_selected)
        // The first matching case wins: playing gives green, then uploading gives yellow, then a
        // pushed file gives white; otherwise it is dimmed.
        currentFileLabel.textColor(if (state.isPlaying) {
            R.color.autofly_green
        } else if (state.isUploadingFile) {
            R.color.yellow
        } else if (state.pushedFilePath != null) {
            R.color.white
        } else {
            R.color.white_60
        })

        Unit
    }
    }

    /**
     * Both list groups stay hidden in TTS mode; otherwise exactly one shows, for example the empty
     * group for an empty list in voice mode.
     */
    private fun updateRecentFiles() {
        with(_binding ?: return) {
        // Each audio file is wrapped in a new MegaphoneRecentItem, and the result replaces the
        // adapter's list.
        itemAdapter?.setNewList(recentFiles.map(::MegaphoneRecentItem))

        adapter?.notifyAdapterDataSetChanged()

        recentGroup?.visibleElseGone(recentFiles.isNotEmpty() && state.workMode != MegaphoneWorkMode.TTS)
        emptyRecentGroup?.visibleElseGone(recentFiles.isEmpty() && state.workMode != MegaphoneWorkMode.TTS)
    }
    }

    /**
     * Offers rename at index 0 and delete at index 1, with no preselected entry.
     */
    private fun showMorePopup(anchor: View, model: MegaphoneRecentItem) {
        CommonPopups.showSingleSelectPopup(
            anchor = anchor,
            values = listOf(
                getContext().getString(R.string.rename),
                getContext().getString(R.string.delete)
            ),
            initValuePosition = -1,
        ) { idx ->
            when (idx) {
                // Opens the inline rename with the name cut before its first dot, places the
                // cursor at its end, and then focuses the field and shows the keyboard after a
                // short delay.
                0 -> {
                    runCatching {
                        originalRenameFileName = model.model.fileName
                        _binding?.renameLayout?.visible()
                        _binding?.renameInput?.setText(originalRenameFileName?.substringBefore("."))
                        _binding?.renameInput?.setSelection(_binding?.renameInput?.text?.length ?: 0)
                        // After 200 ms, _binding is read again when the action runs.
                        _binding?.renameInput?.postDelayed({
                            _binding?.renameInput?.requestFocus()
                            context.showKeyboard(_binding?.renameInput)
                        }, 200)
                    }
                }
                1 -> {
                    // Only a request is sent; the row disappears once recentFiles is assigned
                    // again.
                    callback?.deleteRecentFile(model.model.fileName)
                }
                else -> Unit
            }
        }
    }
}
