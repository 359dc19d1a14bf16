/*
 * Presents the hold-to-confirm dialog through the activity-scoped ConfirmDialogSliderViewModel,
 * shared with whoever opens it. The opener must set confirmMessage and currentMissionName first,
 * because the texts are read from them once when the view is built. A completed hold emits through
 * the view model and closes the dialog. Cancel routes through dismissDialog, whose dismiss event
 * this fragment observes to close itself.
 */
package com.dorsalix.icarus.ui_dialogs

import android.view.View
import android.os.Bundle
import com.dorsalix.icarus.core_common.app_events.AutoflyEventsManager
import com.dorsalix.icarus.core_common.base.BaseDialogFragment
import com.dorsalix.icarus.core_common.message
import com.dorsalix.icarus.core_common.title
import com.dorsalix.icarus.core_models.local.AutoflyEvent
import com.dorsalix.icarus.core_models.local.ConfirmMessage
import com.dorsalix.icarus.ui_common.ConfirmHoldListener
import com.dorsalix.icarus.ui_dialogs.databinding.FragmentConfirmSlideDialogBinding
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.activityViewModel

class ConfirmSliderDialogFragment :
    BaseDialogFragment<FragmentConfirmSlideDialogBinding>(FragmentConfirmSlideDialogBinding::inflate) {

    private val viewModel: ConfirmDialogSliderViewModel by activityViewModel()
    private val eventsManager: AutoflyEventsManager by inject()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Setting the flag here lets onConfirmed emit only while this view exists.
        viewModel.isConfirmSliderDialogOpen = true
        initViews()
        initObservers()
    }

    override fun onDestroyView() {
        // Cleared before super, so a confirm arriving after the view is gone emits nothing.
        viewModel.isConfirmSliderDialogOpen = false
        super.onDestroyView()
    }

    private fun initViews() {
        binding.title.text = viewModel.confirmMessage.title(requireContext())
        binding.description.text = viewModel.confirmMessage.message(
            requireContext(),
            viewModel.currentMissionName
        )
        binding.confirmButton.setText(R.string.hold_to_confirm)
        binding.confirmButton.callback = object : ConfirmHoldListener {
            override fun onConfirmed() {
                viewModel.onConfirmed()
                dismiss()
            }

            override fun onHoldStart() {
                //do nothing
            }
        }
        binding.cancel.setOnClickListener {
            // Only a cancelled mission start is announced to the events manager; other messages
            // just close.
            if (viewModel.confirmMessage == ConfirmMessage.CONFIRM_START_MISSION) {
                eventsManager.provideEvent(AutoflyEvent.MissionStartCanceled(null))
            }
            viewModel.dismissDialog()
        }
    }

    private fun initObservers() {
        viewModel.dismiss.observe(viewLifecycleOwner) { dismiss() }
    }

    override fun getWindowBackground(): Int {
        return android.R.color.transparent
    }
}
