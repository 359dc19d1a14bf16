/*
 * Renders the action row of a session from a SessionActionsModel. It chooses which of the done,
 * sync and cancel controls to show, shows a progress bar and an error line, and builds one status
 * text. The model is a var, so a caller can swap it and bind again. Every view's visibility and
 * text is set on each bind.
 */
package com.dorsalix.icarus.ui_media

import android.view.LayoutInflater
import android.view.ViewGroup
import com.mikepenz.fastadapter.binding.AbstractBindingItem
import com.dorsalix.icarus.core_common.formatSpeed
import com.dorsalix.icarus.core_common.ui.visibleElseGone
import com.dorsalix.icarus.core_sdk_architecture.media.models.LoadFilesProgress
import com.dorsalix.icarus.core_sdk_architecture.media.models.SessionItemModel
import com.dorsalix.icarus.ui_media.databinding.ItemSessionActionsBinding

class SessionActionsItem(
    var actionsSession: SessionItemModel.SessionActionsModel,
) : AbstractBindingItem<ItemSessionActionsBinding>() {

    override val type: Int get() = R.id.item_session_actions

    override fun createBinding(
        inflater: LayoutInflater,
        parent: ViewGroup?,
    ): ItemSessionActionsBinding {
        return ItemSessionActionsBinding.inflate(inflater, parent, false)
    }

    override fun bindView(
        binding: ItemSessionActionsBinding,
        payloads: List<Any>,
    ) {
        super.bindView(binding, payloads)
        val context = binding.root.context

        // For example, syncing with no delete makes the cancel control show and hides sync. Once
        // deleting starts, cancel is hidden even if syncing is still set.
        val isCancelable = actionsSession.isSyncing && !actionsSession.isDeleting

        binding.allDoneIcon.visibleElseGone(actionsSession.isSynced)
        binding.allDoneLabel.visibleElseGone(actionsSession.isSynced)

        binding.syncIcon.visibleElseGone(!actionsSession.isSynced && !isCancelable)
        binding.syncLabel.visibleElseGone(!actionsSession.isSynced && !isCancelable)

        binding.cancelIcon.visibleElseGone(isCancelable)
        binding.cancelLabel.visibleElseGone(isCancelable)

        // The bar also shows while deleting, though no cancel control is offered then.
        binding.progressBar.visibleElseGone(actionsSession.isSyncing || actionsSession.isDeleting)

        binding.errorLabel.visibleElseGone(actionsSession.error != null)
        // Set even when null, which clears an error left from an earlier bind.
        binding.errorLabel.text = actionsSession.error


        // The first match wins: deleting, then upload, then download, then generic syncing. When
        // both upload and download progress exist, upload is shown.
        val updateLabelText = when {
            actionsSession.isDeleting -> context.getString(R.string.deleting_session)
            actionsSession.uploadProgress != null -> actionsSession.uploadProgress?.progressText("Uploading")
            actionsSession.downloadProgress != null -> actionsSession.downloadProgress?.progressText("Downloading")
            isCancelable -> context.getString(R.string.syncing_in_progress)
            else -> null
        }

        binding.updateLabel.visibleElseGone(updateLabelText != null)
        // The empty string clears old text when no status applies.
        binding.updateLabel.text = updateLabelText ?: ""
    }

    /**
     * Produces, for example, "Uploading 3/10" when either size is missing. When both sizes exist,
     * formatSpeed values with MB units are appended in brackets.
     */
    private fun LoadFilesProgress.progressText(action: String): String {
        val filesText = "$action $currentIndex/$totalFilesCount"

        return if (currentProgressMb != null && totalFileSizeMb != null) {
            val progress = currentProgressMb?.formatSpeed()
            val size = totalFileSizeMb?.formatSpeed()
            return "$filesText ($progress MB/$size MB)"
        } else {
            filesText
        }
    }

}
