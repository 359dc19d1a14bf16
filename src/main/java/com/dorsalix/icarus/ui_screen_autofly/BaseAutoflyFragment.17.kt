package com.dorsalix.icarus.ui_screen_autofly

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.Settings
import android.view.View
import android.widget.PopupWindow
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.lifecycle.lifecycleScope
import androidx.viewbinding.ViewBinding
import com.dorsalix.icarus.core_common.base.BaseBindingFragment
import com.dorsalix.icarus.core_common.ui.inflater
import com.dorsalix.icarus.core_common.ui.popup
import com.dorsalix.icarus.core_models.local.geo.GeofencingStatus
import com.dorsalix.icarus.core_models.local.megaphone.MegaphonePlayMode
import com.dorsalix.icarus.core_models.local.megaphone.MegaphoneState
import com.dorsalix.icarus.core_models.local.megaphone.MegaphoneWorkMode
import com.dorsalix.icarus.ui_common.CommonPopups
import com.dorsalix.icarus.ui_common.megaphone.MegaphoneView
import com.dorsalix.icarus.ui_common.megaphone.MegaphoneViewCallback
import com.dorsalix.icarus.ui_missions.databinding.PopupGeofenceStatusBinding
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch

abstract class BaseAutoflyFragment<T : ViewBinding> : BaseBindingFragment<T>() {

    private var geofencePopup: PopupWindow? = null
    private var geofenceStatusBinding: PopupGeofenceStatusBinding? = null
    private var megaphoneViewId: Int? = null
    private var megaphoneCallback: MegaphoneViewCallback? = null

    // Returns from the "all files access" settings screen
    private val storagePermissionsLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { }

    private fun addMegaphoneView() {
        // A non-null megaphoneViewId means the view is already shown, so at most one is ever
        // added.
        if (megaphoneViewId != null || !megaphoneManager.isContractAvailable) {
            return
        }

        // Any exception while building the view is swallowed without a toast, and the remaining
        // steps are skipped.
        runCatching {
            val megaphoneView = MegaphoneView(requireContext()).apply {
                // A 0x0 size means "match constraints", so the percent width and the edge
                // connections below decide the real size.
                layoutParams = ConstraintLayout.LayoutParams(0, 0)
                id = View.generateViewId()
            }.also {
                megaphoneViewId = it.id
                mainContainer.addView(it)
            }

            // The view must be added before clone() so the copied constraint set includes it;
            // applyTo then rewrites the container's layout.
            ConstraintSet().apply {
                clone(mainContainer)

                // 35% of the container width, e.g. 350 px in a 1000 px container.
                constrainPercentWidth(megaphoneView.id, 0.35f)
                setTranslationZ(megaphoneView.id, 32f)

                // Pinned to start, top and bottom: full height along the leading edge.
                connect(megaphoneView.id, ConstraintSet.START, mainContainer.id, ConstraintSet.START)
                connect(megaphoneView.id, ConstraintSet.BOTTOM, mainContainer.id, ConstraintSet.BOTTOM)
                connect(megaphoneView.id, ConstraintSet.TOP, mainContainer.id, ConstraintSet.TOP)
            }.applyTo(mainContainer)

            megaphoneCallback = object : MegaphoneViewCallback {
                override fun onClose() {
                    removeMegaphoneView()
                }

                override fun onVolumeChanged(volume: Int) {
                    // Volume failures are ignored silently; the other actions below show the error
                    // message as a toast, empty if it has none.
                    viewLifecycleOwner.lifecycleScope.launch(CoroutineExceptionHandler { _, _ -> }) {
                        megaphoneManager.setVolume(volume)
                    }
                }

                override fun onPlayModeChanged(newMode: MegaphonePlayMode) {
                    viewLifecycleOwner.lifecycleScope.launch(CoroutineExceptionHandler { _, throwable ->
                        showToast(throwable.message.orEmpty())
                    }) {
                        megaphoneManager.setPlayMode(newMode)
                    }
                }

                override fun onWorkModeClick(newMode: MegaphoneWorkMode) {
                    viewLifecycleOwner.lifecycleScope.launch(CoroutineExceptionHandler { _, throwable ->
                        showToast(throwable.message.orEmpty())
                    }) {
                        megaphoneManager.setWorkMode(newMode)
                    }
                }

                override fun onPlayStopClick(isStartPlay: Boolean) {
                    viewLifecycleOwner.lifecycleScope.launch(CoroutineExceptionHandler { _, throwable ->
                        showToast(throwable.message.orEmpty())
                    }) {
                        megaphoneManager.setIsPlaying(isStartPlay)
                    }
                }

                override fun onRecordClick(isStartRecording: Boolean) {
                    viewLifecycleOwner.lifecycleScope.launch(CoroutineExceptionHandler { _, throwable ->
                        showToast(throwable.message.orEmpty())
                    }) {
                        megaphoneManager.setIsRecording(isStartRecording)
                    }
                }

                override fun onAutoPlayChanged(isAutoPlay: Boolean) {
                    viewLifecycleOwner.lifecycleScope.launch(CoroutineExceptionHandler { _, throwable ->
                        showToast(throwable.message.orEmpty())
                    }) {
                        megaphoneManager.setIsAutoPlay(isAutoPlay)
                    }
                }

                override fun onTtsSubmit(text: String) {
                    viewLifecycleOwner.lifecycleScope.launch(CoroutineExceptionHandler { _, throwable ->
                        showToast(throwable.message.orEmpty())
                    }) {
                        megaphoneManager.generateTts(text)
                    }
                }

                override fun onSelectFileClick() {
                    // On Android 11 and later, without all-files access the user is sent to
                    // settings first; the launcher ignores the result, so file selection needs
                    // another tap afterwards.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageManager()) {
                        runCatching {
                            val intent = Intent(
                                Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                                Uri.parse("package:${megaphoneView.context?.packageName}")
                            )
                            storagePermissionsLauncher.launch(intent)
                        }.onFailure {
                            showToast(R.string.error_importing_file)
                        }
                    } else {
                        runCatching {
                            megaphoneAudioSelectLauncher.launch(megaphoneFileSelectIntent)
                        }.onFailure {
                            showToast(R.string.error_importing_file)
                        }
                    }
                }

                override fun uploadFile(fileName: String) {
                    viewLifecycleOwner.lifecycleScope.launch(CoroutineExceptionHandler { _, throwable ->
                        showToast(throwable.message.orEmpty())
                    }) {
                        megaphoneManager.uploadFile(fileName)
                    }
                }

                override fun stopFileUpload() {
                    viewLifecycleOwner.lifecycleScope.launch(CoroutineExceptionHandler { _, throwable ->
                        showToast(throwable.message.orEmpty())
                    }) {
                        megaphoneManager.stopUploadFile()
                    }
                }

                override fun showError(error: String) {
                    showToast(error)
                }

                override fun deleteRecentFile(fileName: String) {
                    // Called directly on the main thread with no error handling, unlike the
                    // coroutine-based actions.
                    megaphoneManager.deleteRecentFile(fileName)
                }

                override fun renameRecentFile(fileName: String, newName: String) {
                    megaphoneManager.renameRecentFile(fileName, newName)
                }
            }.also { megaphoneView.setCallback(it) }

            // The manager is told the view opened before its state is read; a null state falls
            // back to a default MegaphoneState.
            megaphoneManager.onViewOpened()
            megaphoneView.setState(megaphoneManager.getState() ?: MegaphoneState())
            // Only the current value is pushed once here; later changes to the flow are not
            // collected.
            megaphoneView.setRecentFiles(megaphoneManager.recentFilesFlow.value)
        }
    }

    private fun removeMegaphoneView() {
        if (megaphoneViewId == null) {
            return
        }
        megaphoneCallback = null
        megaphoneView?.let { mainContainer.removeView(it) }
        megaphoneViewId = null

        // Reached only when a view was shown, so every onViewOpened is paired with one
        // onViewClosed.
        megaphoneManager.onViewClosed()
    }

    private fun showGeofenceStatePopup() {
        // Acts as a toggle: a second tap while the popup is open closes it, and a missing anchor
        // also just clears any popup state.
        if (topPanelView?.binding?.geofenceStateView == null || geofencePopup != null) {
            removeGeofenceStatePopup()
            return
        }
        topPanelView?.binding?.geofenceStateView?.let { view ->
            view.inflater()?.let { inflater ->
                PopupGeofenceStatusBinding.inflate(inflater).apply {
                    geofenceStatusBinding = this

                    // The dismiss callback clears both fields so the next toggle opens a fresh
                    // popup.
                    popup(this, false) {
                        geofenceStatusBinding = null
                        geofencePopup = null
                    }.also { geofencePopup = it }.apply {
                        // Measuring with UNSPECIFIED specs yields the popup's natural size, which
                        // the offset calculation below needs before the popup is shown.
                        root.measure(
                            View.MeasureSpec.makeMeasureSpec(
                                0,
                                View.MeasureSpec.UNSPECIFIED
                            ),
                            View.MeasureSpec.makeMeasureSpec(
                                0,
                                View.MeasureSpec.UNSPECIFIED
                            )
                        )

                        // A null geofenceManager is reported as NotPresent.
                        updateGeofencePopupStatus(
                            geofenceState = geofenceManager?.status ?: GeofencingStatus.NotPresent,
                            dynamicGeofenceState = dynamicGeofenceManager.stateFlow.value,
                        )

                        // spaceBetween of half the anchor width minus half the popup width centres
                        // the popup under the anchor; a 300 px popup under a 100 px anchor gives
                        // -150 + 50 = -100.
                        val offset = CommonPopups.popupOffsetByPosition(
                            itemWidth = root.measuredWidth,
                            itemHeight = root.measuredHeight,
                            anchor = view,
                            spaceBetween = -root.measuredWidth / 2 + view.width / 2,
                            offset = 8,
                        )

                        showAsDropDown(view, offset.first, offset.second)
                    }
                }
            }
        }
    }

    private fun removeGeofenceStatePopup() {
        // Fields are cleared here too, so state is reset even when no popup exists.
        geofencePopup?.dismiss()
        geofenceStatusBinding = null
        geofencePopup = null
    }
}
