/*
 * Asks for the sync folder name before a media sync. The field is prefilled with the repository's
 * default name, and the dialog states how many selected files still need uploading. Confirming
 * passes the typed name to the repository. Any other way of closing the dialog clears the
 * repository's sync selection.
 */
package com.dorsalix.icarus.ui_media

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import com.dorsalix.icarus.core_common.base.BaseDialogFragment
import com.dorsalix.icarus.core_sdk_architecture.media.AutoflyMediaRepository
import com.dorsalix.icarus.ui_media.databinding.DialogSyncNameBinding
import org.koin.java.KoinJavaComponent

class SyncNameDialog : BaseDialogFragment<DialogSyncNameBinding>(
    DialogSyncNameBinding::inflate
) {

    /**
     * Only the confirm button sets this, before it calls dismiss(). That lets onDismiss tell a
     * confirmation apart from any other dismissal.
     */
    private var confirmed: Boolean = false
    private val mediaRepository: AutoflyMediaRepository<*> by KoinJavaComponent.inject<AutoflyMediaRepository<*>>(
        AutoflyMediaRepository::class.java
    )

    override fun getWindowBackground(): Int = R.color.autofly_black1

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)

        with(binding) {
            nameInput.setText(mediaRepository.defaultSyncFolderName)

            val confirmSyncModel = mediaRepository.confirmSyncModel
            // This is null when there is no confirm model or nothing is left to sync, which leaves
            // the info label empty. For example, total 10 and synced 4 gives "sync 6 from 10
            // files".
            val missingFiles = confirmSyncModel?.run {
                if (syncedCount < totalCount) (totalCount - syncedCount) else null
            }

            infoLabel.text = missingFiles?.let {
                "You are about to sync $missingFiles from ${confirmSyncModel?.totalCount} files. ${confirmSyncModel?.syncedCount} files already synced - those files won't be uploaded again."
            }

            confirm.setOnClickListener {
                confirmed = true
                mediaRepository.folderNameAccepted(nameInput.text.toString())
                dismiss()
            }

            clearInput.setOnClickListener {
                nameInput.text = null
            }

            cancelSync.setOnClickListener {
                dismiss()
            }
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        if (!confirmed) {
            mediaRepository.clearSyncSelection()
        }
        super.onDismiss(dialog)
    }
}
