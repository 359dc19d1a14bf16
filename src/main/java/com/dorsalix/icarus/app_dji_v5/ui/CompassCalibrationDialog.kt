/*
 * Shows the compass calibration dialog, driven by a view model shared with the host activity. On
 * view creation it marks the dialog as shown and wires the close button to stop calibration and
 * dismiss. It then shows the horizontal-rotation prompt and observes the calibration state,
 * changing the text and image for each step. The shown flag is cleared in onDestroyView, so it
 * follows the view's lifetime rather than the fragment's.
 */
package com.dorsalix.icarus.app_dji_v5.ui

import android.os.Bundle
import android.view.View

import com.dorsalix.icarus.app_dji_v5.R
import com.dorsalix.icarus.app_dji_v5.databinding.FragmentCompassCalibrationBinding
import com.dorsalix.icarus.core_common.base.BaseDialogFragment
import com.dorsalix.icarus.core_common.ui.invisible
import com.dorsalix.icarus.core_common.ui.visible
import com.dorsalix.icarus.feature_dji_sdk_v5.viewmodel.CompassCalibrationViewModel

import dji.sdk.keyvalue.value.flightcontroller.CompassCalibrationState

import org.koin.androidx.viewmodel.ext.android.activityViewModel

class CompassCalibrationDialog: BaseDialogFragment<FragmentCompassCalibrationBinding>(FragmentCompassCalibrationBinding::inflate) {

    /**
     * Koin's activityViewModel returns the instance scoped to the host activity, so the shown flag
     * and calibration state here are the same objects other screens of that activity see.
     */
    private val compassCalibrationViewModel: CompassCalibrationViewModel by activityViewModel()

    override fun getWindowBackground(): Int = R.color.black_75

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Set here and reset in onDestroyView, so the flag is true only while this dialog's view
        // exists.
        compassCalibrationViewModel.isCompassCalibrationDialogShown = true

        binding.closeButton.setOnClickListener {
            // Calibration is stopped explicitly because dismissing alone does not stop it;
            // onDestroyView only clears the flag.
            compassCalibrationViewModel.stopCompassCalibration()
            dismiss()
        }

        // Matches the HORIZONTAL branch below, so the first step is visible before the first state
        // value arrives.
        binding.state.text = "Hold the aircraft horizontally and rotate it 360 degrees."
        binding.stateImage.visible()
        binding.stateImage.setImageResource(R.drawable.horizontal)

        val compassCalibrationState = compassCalibrationViewModel.compassCalibrationState
        // Bound to viewLifecycleOwner so updates stop once the view is destroyed and binding is
        // never touched after onDestroyView.
        compassCalibrationState.observe(viewLifecycleOwner) {
            // A null value leaves whatever text and image are currently shown.
            if (it == null) {
                return@observe
            }

            // Every branch sets both the text and the image visibility, so an image from an
            // earlier step cannot remain on screen.
            when (it.compassState) {
                CompassCalibrationState.IDLE -> {
                    binding.stateImage.invisible()
                    binding.state.text = "Normal status, the compass is calibrated."
                }

                CompassCalibrationState.HORIZONTAL -> {
                    binding.state.text = "Hold the aircraft horizontally and rotate it 360 degrees."
                    binding.stateImage.visible()
                    binding.stateImage.setImageResource(R.drawable.horizontal)
                }

                CompassCalibrationState.VERTICAL -> {
                    binding.state.text = "Hold the aircraft vertically and rotate it 360 degrees."
                    binding.stateImage.visible()
                    binding.stateImage.setImageResource(R.drawable.vertical)
                }

                CompassCalibrationState.SUCCEEDED -> {
                    binding.state.text = "Compass calibration finished!"
                    binding.stateImage.invisible()
                }
                CompassCalibrationState.FAILED -> {
                    binding.stateImage.invisible()
                    binding.state.text = "Compass calibration failed. Make sure there are no magnets or metal objects near the aircraft."
                }
                else -> {
                    // Catches any other calibration state value with a generic message and no
                    // image.
                    binding.stateImage.invisible()
                    binding.state.text = "Unknown status."
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Runs when the view is torn down, whether by the close button or any other dismissal.
        compassCalibrationViewModel.isCompassCalibrationDialogShown = false
    }
}
