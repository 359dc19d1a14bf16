/*
 * Shows a confirmation dialog for sending logs. Its dismiss and yes buttons both only close the
 * dialog, and it reports no answer to any view model or listener.
 */
package com.dorsalix.icarus.ui_dialogs

import android.os.Bundle
import android.view.View
import com.dorsalix.icarus.core_common.base.BaseDialogFragment
import com.dorsalix.icarus.core_common.databinding.FragmentConfirmSendingLogsBinding

class ConfirmSendingLogsDialog :
    BaseDialogFragment<FragmentConfirmSendingLogsBinding>(FragmentConfirmSendingLogsBinding::inflate) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.dismiss.setOnClickListener { dismiss() }
        binding.yesButton.setOnClickListener { dismiss() }

    }

}
