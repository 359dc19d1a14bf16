/*
 * Shows the settings screen before the first flight, where three switches control media upload,
 * download and delete on landing. Each switch change goes to an activity-scoped view model, and
 * that model's LiveData values set the switches back. The go-fly button records the first flight
 * and asks the host activity to open the autofly flow.
 */
package com.dorsalix.icarus.ui_first_fly

import android.os.Bundle
import android.view.View
import com.dorsalix.icarus.core_common.base.BaseBindingFragment
import com.dorsalix.icarus.core_common.landscape
import com.dorsalix.icarus.core_common.showSystemUI
import com.dorsalix.icarus.core_navigation.NavigationFlow
import com.dorsalix.icarus.core_navigation.ToFlowNavigatable
import com.dorsalix.icarus.ui_first_fly.databinding.FragmentFirstFlySettingsBinding
import org.koin.androidx.viewmodel.ext.android.activityViewModel

class FirstFlySettingsFragment :
    BaseBindingFragment<FragmentFirstFlySettingsBinding>(FragmentFirstFlySettingsBinding::inflate) {

    /**
     * The view model is scoped to the host activity, so other fragments of that activity share it.
     */
    private val viewModel: FirstFlySettingsViewModel by activityViewModel()

    override fun onResume() {
        super.onResume()
        activity?.showSystemUI()
        activity?.landscape()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.autoUploadOnLandingButton.setOnCheckedChangeListener { _, isChecked ->
            viewModel.setMediaAutoUploadEnable(isChecked)
        }
        binding.autoDownloadOnLandingButton.setOnCheckedChangeListener { _, isChecked ->
            viewModel.setMediaAutoDownloadEnable(isChecked)
        }
        binding.autoDeleteOnLandingButton.setOnCheckedChangeListener { _, isChecked ->
            viewModel.setMediaAutoDeleteEnable(isChecked)
        }
        binding.back.setOnClickListener { requireActivity().onBackPressedDispatcher.onBackPressed() }
        binding.goFly.setOnClickListener {
            viewModel.setFirstFlyHappened()
            activity?.landscape()
            (activity as? ToFlowNavigatable)?.apply {
                navigateToFlow(NavigationFlow.AutoflyFlow)
            }
        }
        // Setting isChecked here fires the listeners above, which pass the same value back to the
        // view model.
        viewModel.isMediaAutoUploadEnable.observe(viewLifecycleOwner) {
            binding.autoUploadOnLandingButton.isChecked = it
        }
        viewModel.isMediaAutoDownloadEnable.observe(viewLifecycleOwner) {
            // A null value leaves the switch unchecked.
            binding.autoDownloadOnLandingButton.isChecked = it == true
        }
        viewModel.isMediaAutoDeleteEnable.observe(viewLifecycleOwner) {
            binding.autoDeleteOnLandingButton.isChecked = it
        }
    }
}
