/*
 * Shows a browsable list of internal files and passes every user action to InternalFilesViewModel,
 * changing the screen only in response to the view model's flows. onViewCreated first builds the
 * adapter and click wiring, then starts four collectors: file list, parent folder, one-off UI
 * events and zipping state. Each collector runs only while the view is at least resumed and is
 * restarted by repeatOnLifecycle on each return to RESUMED. Sharing turns a path into a
 * FileProvider content URI with a temporary read grant.
 */
package com.dorsalix.icarus.ui_internal_files

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.core.content.FileProvider
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.adapters.ItemAdapter
import com.mikepenz.fastadapter.listeners.ClickEventHook
import com.dorsalix.icarus.core_common.base.BaseBindingFragment
import com.dorsalix.icarus.core_common.ui.visibleElseGone
import com.dorsalix.icarus.core_common.ui.visibleElseInvisible
import com.dorsalix.icarus.ui_internal_files.databinding.FragmentInternalFilesBinding
import java.io.File
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel

class InternalFilesFragment :
    BaseBindingFragment<FragmentInternalFilesBinding>(FragmentInternalFilesBinding::inflate) {

    /**
     * Supplied by Koin and scoped to this fragment.
     */
    private val viewModel: InternalFilesViewModel by viewModel()

    /**
     * Adapter for the RecyclerView items
     */
    private var adapter: FastAdapter<FileListItem>? = null

    /**
     * An Fast Adapter ItemAdapter instance that holds the files to be displayed
     */
    private var itemAdapter: ItemAdapter<FileListItem>? = null

    /**
     * Layout Manager instance for the RecyclerView
     */
    private var layoutManager: LinearLayoutManager? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Views are set up before the observers that write into itemAdapter and binding.
        // Collection only starts at RESUMED, so both exist by the time the first value arrives.
        initViews()
        initObservers()
    }

    /**
     * Sets up the views for the Internal Files Fragment
     */
    private fun initViews() {
        itemAdapter = ItemAdapter()
        // The !! cannot fail here, because itemAdapter was assigned on the line above.
        adapter = FastAdapter.with(itemAdapter!!)
        layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)

        binding.recyclerView.adapter = adapter
        binding.recyclerView.layoutManager = layoutManager
        // Each emission replaces the whole list through set, so change animations are turned off.
        binding.recyclerView.itemAnimator = null
        binding.backRight.setOnClickListener {
            // This button leaves the screen through the activity's back dispatcher, whereas
            // folderBackButton asks the view model to move up one folder.
            activity?.onBackPressedDispatcher?.onBackPressed()
        }

        binding.folderBackButton.setOnClickListener {
            viewModel.onBackClicked()
        }

        // Returning true marks the row tap as consumed, so FastAdapter stops handling that click.
        adapter?.onClickListener = { _, _, item, _ ->
            viewModel.onFileClicked(item.model)
            true // consumed
        }

        // Binds only to the row's copyButton, so its taps are kept apart from the row click. The
        // as? cast yields null for other holder types, and no hook is attached then.
        adapter?.addEventHook(object : ClickEventHook<FileListItem>() {
            override fun onBind(viewHolder: RecyclerView.ViewHolder): View? {
                return (viewHolder as? FileListItem.ViewHolder)?.binding?.copyButton
            }

            override fun onClick(
                v: View,
                position: Int,
                fastAdapter: FastAdapter<FileListItem>,
                item: FileListItem
            ) {
                viewModel.onCopyFileClicked(item.model)
            }
        })

        // Same pattern as the copy hook, but for the row's shareButton.
        adapter?.addEventHook(object : ClickEventHook<FileListItem>() {
            override fun onBind(viewHolder: RecyclerView.ViewHolder): View? {
                return (viewHolder as? FileListItem.ViewHolder)?.binding?.shareButton
            }

            override fun onClick(
                v: View,
                position: Int,
                fastAdapter: FastAdapter<FileListItem>,
                item: FileListItem
            ) {
                viewModel.onShareFileClicked(item.model)
            }
        })
    }

    /**
     * Sets up the observers for the Internal Files Fragment; each flow is collected while the view is resumed
     */
    private fun initObservers() {
        // File list observer
        val filesFlow = viewModel.files
        val filesOwner = viewLifecycleOwner
        filesOwner.lifecycleScope.launch {
            filesOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                // Upstream errors are swallowed, which ends this collection. It starts again the
                // next time the view reaches RESUMED.
                filesFlow.catch {
                    /* noop, ignore */
                }.collect { files ->
                    itemAdapter?.set(files?.map { FileListItem(it) } ?: listOf())
                    binding.emptyLabel.visibleElseGone(files == null || files.isEmpty())
                }
            }
        }

        // Parent folder observer
        val parentFileFlow = viewModel.parentFile
        val parentFileOwner = viewLifecycleOwner
        parentFileOwner.lifecycleScope.launch {
            parentFileOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                parentFileFlow.catch {
                    /* noop, ignore */
                }.collect { parentFile ->
                    val title = if (parentFile != null) {
                        "../${parentFile.name}"
                    } else {
                        // For example, a parent named "logs" gives the title "../logs". A null
                        // parent means the top level, so the resource title is shown instead.
                        getString(R.string.internal_files)
                    }

                    binding.title.text = title
                    // Invisible rather than gone, so the button keeps its layout space at the top
                    // level.
                    binding.folderBackButton.visibleElseInvisible(parentFile != null)
                }
            }
        }

        // UI event observer
        val uiEventFlow = viewModel.uiEvent
        val uiEventOwner = viewLifecycleOwner
        uiEventOwner.lifecycleScope.launch {
            uiEventOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                uiEventFlow.catch {
                    /* noop, ignore */
                }.collect { event ->
                    when (event) {
                        is UiEvent.ShareFile -> shareFile(event.filePath)
                        is UiEvent.CopyResult -> {
                            // Maps the copy outcome to a string resource id for the toast.
                            val message = when (event.success) {
                                true -> R.string.file_copied_to_autofly
                                false -> R.string.file_copy_failed
                            }
                            showToast(message)
                        }

                        is UiEvent.Error -> showToast(event.message)
                    }
                }
            }
        }

        // Zipping in progress observer
        val zippingFlow = viewModel.zippingInProgress
        val zippingOwner = viewLifecycleOwner
        zippingOwner.lifecycleScope.launch {
            zippingOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                zippingFlow.catch {
                    /* noop, ignore */
                }.collect { inProgress ->
                    binding.zippingLabel.visibleElseGone(inProgress)
                    binding.zippingProgressBar.visibleElseGone(inProgress)
                }
            }
        }
    }

    /**
     * Shares the file from the given file path
     *
     * @param filePath the file path to share the file from
     */
    private fun shareFile(filePath: String) {
        // Any failure in the block, such as getUriForFile rejecting a path outside the provider's
        // configured roots, shows the share-failed toast instead of crashing.
        runCatching {
            val file = File(filePath)

            // The authority must match a FileProvider declared by the app, otherwise this call
            // throws and the failure branch runs.
            val uri = FileProvider.getUriForFile(
                requireContext(),
                "${requireContext().packageName}.fileProvider",
                file
            )

            val shareIntent = Intent().apply {
                action = Intent.ACTION_SEND
                // A wildcard type lets any app that accepts a stream be offered as a target.
                type = "*/*"
                putExtra(Intent.EXTRA_STREAM, uri)
                // Without this read grant, the receiving app could not open the content URI.
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            // Passing a null title gives the chooser its default heading.
            startActivity(Intent.createChooser(shareIntent, null))
        }.onFailure {
            Toast.makeText(requireContext(), R.string.file_share_failed, Toast.LENGTH_SHORT).show()
        }
    }
}
