/*
 * Shows a yes/no confirmation dialog whose title and description come from a view model scoped to
 * the hosting activity. It reports the chosen option to that view model and then closes, and it
 * also closes when the view model's dismiss event fires.
 */
package com.dorsalix.icarus.ui_dialogs

import android.os.Bundle
import android.view.View
import com.dorsalix.icarus.core_common.base.BaseDialogFragment
import com.dorsalix.icarus.ui_dialogs.databinding.FragmentConfirmDialogBinding
import org.koin.androidx.viewmodel.ext.android.activityViewModel

class ConfirmDialogFragment : BaseDialogFragment<FragmentConfirmDialogBinding>(FragmentConfirmDialogBinding::inflate) {

    private val viewModel: ConfirmDialogViewModel by activityViewModel()

    override fun getWindowBackground() = android.R.color.transparent

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initViews()

        // Observing with viewLifecycleOwner stops delivery once the dialog's view is destroyed.
        viewModel.dismiss.observe(viewLifecycleOwner) {
            dismiss()
        }
    }

    private fun initViews() {
        binding.apply {
            title.text = viewModel.title
            description.text = viewModel.description

            cancel.setOnClickListener {
                // The choice is reported before dismiss() so the view model receives it while the
                // dialog is still attached.
                viewModel.onOptionSelected(false)
                dismiss()
            }

            yes.setOnClickListener {
                viewModel.onOptionSelected(true)
                dismiss()
            }
        }
    }
}
