/*
 * Hosts the RTK type switch widget in a dialog and links it to RTKDialogViewModel in both
 * directions. Widget callbacks for selection, edits and input changes go to the view model. Three
 * LiveData streams send cached configs, the selected config and a draft back into the widget. The
 * listener is registered in onViewCreated and cleared in onDestroyView, so widget callbacks only
 * reach this fragment while its view exists.
 */
package com.dorsalix.icarus.app_dji_v5.ui

import android.os.Bundle
import android.view.View
import com.dorsalix.icarus.app_dji_v5.R
import com.dorsalix.icarus.app_dji_v5.databinding.FragmentRtkDialogBinding
import com.dorsalix.icarus.app_dji_v5.viewmodel.RTKDialogViewModel
import com.dorsalix.icarus.core_common.base.BaseDialogFragment
import dji.sdk.keyvalue.value.rtkbasestation.RTKCustomNetworkSetting
import dji.v5.ux.accessory.RTKTypeSwitchWidget
import org.koin.androidx.viewmodel.ext.android.viewModel

class RTKDialog :
    BaseDialogFragment<FragmentRtkDialogBinding>(FragmentRtkDialogBinding::inflate),
    RTKTypeSwitchWidget.ConfigListener {

    private val viewModel: RTKDialogViewModel by viewModel()

    /**
     * Set to false, so the base dialog does not close on an outside tap and the close button is
     * the exit shown here.
     */
    override val dismissOnClickOutside: Boolean = false

    override fun getWindowBackground(): Int {
        return R.color.black_75
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.closeButton.setOnClickListener {
            dismiss()
        }

        binding.rtkWidget.rtkTypeSwitchWidget.setConfigListener(this)

        viewModel.cachedConfigs.observe(viewLifecycleOwner) { c ->
            checkNotNull(c)
            c.takeIf { it.isNotEmpty() }?.let { rc ->
                binding.rtkWidget.rtkTypeSwitchWidget.assignConfigs(rc)
            }
        }

        // The value is destructured as (id, rtk), so the widget receives both the setting and the
        // id it belongs to.
        viewModel.selectedConfig.observe(viewLifecycleOwner) { c ->
            c?.let { (id, rtk) ->
                binding.rtkWidget.rtkTypeSwitchWidget.updateInputs(rtk, id)
            }
        }

        // A draft is passed without an id, unlike the selected config above.
        viewModel.draftConfig.observe(viewLifecycleOwner) { d ->
            d?.let { rtk ->
                binding.rtkWidget.rtkTypeSwitchWidget.updateInputs(rtk)
            }
        }
    }

    override fun onDestroyView() {
        // Cleared before super so the widget holds no reference to this fragment once the view is
        // torn down.
        binding.rtkWidget.rtkTypeSwitchWidget.setConfigListener(null)
        super.onDestroyView()
    }

    override fun onSelected(id: String?) {
        viewModel.onConfigSelected(id)
    }

    override fun onUpdated(rtkSetting: RTKCustomNetworkSetting) {
        viewModel.onConfigUpdated(rtkSetting)
    }

    override fun onInputChanged(draft: RTKCustomNetworkSetting?) {
        viewModel.onInputChanged(draft)
    }

}
