/*
 * Asks the user to confirm deleting media, showing a message passed in its arguments. Confirm
 * posts a result under RESULT_KEY with KEY_CONFIRMED set to true and closes; cancel closes without
 * posting, so listeners only ever receive confirmations.
 */
package com.dorsalix.icarus.ui_media

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.dorsalix.icarus.core_common.base.BaseDialogFragment
import com.dorsalix.icarus.ui_media.databinding.DialogDeleteMediaBinding

class DeleteMediaConfirmDialog : BaseDialogFragment<DialogDeleteMediaBinding>(DialogDeleteMediaBinding::inflate) {

    override fun getWindowBackground(): Int = R.color.autofly_black1

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A missing argument shows an empty message.
        binding.message.text = arguments?.getString(ARG_MESSAGE).orEmpty()

        binding.cancel.setOnClickListener { dismiss() }

        binding.confirmDelete.setOnClickListener {
            // The dialog is added to the host's child manager, so the host must listen for this
            // result on its childFragmentManager.
            parentFragmentManager.setFragmentResult(
                RESULT_KEY,
                Bundle().apply { putBoolean(KEY_CONFIRMED, true) }
            )
            dismiss()
        }
    }

    companion object {
        private const val TAG = "DeleteMediaConfirmDialog"
        private const val ARG_MESSAGE = "message"

        const val RESULT_KEY = "delete_media_confirm_result"
        const val KEY_CONFIRMED = "confirmed"

        fun show(host: Fragment, message: String) {
            // A dialog already shown under this tag blocks a second one, e.g. on repeated taps.
            if (host.childFragmentManager.findFragmentByTag(TAG) != null) return
            DeleteMediaConfirmDialog().apply {
                arguments = bundleOf(ARG_MESSAGE to message)
            }.show(host.childFragmentManager, TAG)
        }
    }
}
