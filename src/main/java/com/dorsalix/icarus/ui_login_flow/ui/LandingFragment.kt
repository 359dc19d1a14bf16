/*
 * Shows an entry screen over a looping background video and sends the user on to sign-in. Tapping
 * the background or the login control navigates to sign-in, and the sign-up label opens
 * SignUpFragment as a child dialog. When autostart is set, the fragment navigates to sign-in as
 * soon as its view is built. A sign-in request from the activity-scoped sign-up view model is
 * passed to the sign-in view model. The MediaPlayer is created on each resume and released on
 * pause and when the view is destroyed.
 */
package com.dorsalix.icarus.ui_login_flow.ui

import android.media.MediaPlayer
import android.os.Bundle
import android.view.LayoutInflater
import android.view.SurfaceHolder
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController

import com.dorsalix.icarus.core_common.SurfaceHolderCallbackImpl
import com.dorsalix.icarus.login_flow.view_models.SignInViewModel
import com.dorsalix.icarus.login_flow.view_models.SignUpViewModel
import com.dorsalix.icarus.ui_login_flow.LoginFlowConfig
import com.dorsalix.icarus.ui_login_flow.R
import com.dorsalix.icarus.ui_login_flow.databinding.FragmentLandingBinding

import org.koin.androidx.viewmodel.ext.android.activityViewModel

class LandingFragment : Fragment() {

    /**
     * Holds a value only between onCreateView and onDestroyView, and binding throws if read
     * outside that window.
     */
    private var _binding: FragmentLandingBinding? = null
    private val binding get() = _binding!!

    /**
     * Activity-scoped, so other fragments of the same activity share this instance, which lets
     * sign-up results reach this screen.
     */
    private val signUpViewModel: SignUpViewModel by activityViewModel()
    private val signInViewModel: SignInViewModel by activityViewModel()
    /**
     * Created again on every resume, then released and set to null on pause or view destruction.
     */
    private var mediaPlayer: MediaPlayer? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentLandingBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.backgroundSurface.setOnClickListener {
            findNavController().navigate(LandingFragmentDirections.openSignIn())
        }

        binding.login.setOnClickListener {
            findNavController().navigate(LandingFragmentDirections.openSignIn())
        }

        binding.signUpLabel.setOnClickListener {
            // Shown on the child fragment manager rather than navigated to, so the landing screen
            // stays in place underneath.
            SignUpFragment().show(childFragmentManager, "SignUpFragment")
        }

        // The value has already been shortened by LoginFlowConfig's setter when it contains
        // "cloud".
        binding.versionLabel.text = LoginFlowConfig.appVersion

        initObservers()

        // Runs after the observers are registered, so a sign-in request from sign-up is still
        // handled.
        if (LoginFlowConfig.isAutostart) {
            findNavController().navigate(LandingFragmentDirections.openSignIn())
        }
    }

    override fun onDestroyView() {
        // Playback stops before the binding is cleared, because the player draws into the
        // binding's surface.
        stopVideoPlayback()
        _binding = null
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        startVideoPlayBack()
    }

    override fun onPause() {
        super.onPause()
        stopVideoPlayback()
    }

    private fun initObservers() {
        // Tied to the view lifecycle, so the observer goes away with the view; the event is split
        // into username and password.
        signUpViewModel.doSignInEvent.observe(viewLifecycleOwner) { (username, password) ->
            signInViewModel.signIn(username, password)
        }
    }

    private fun startVideoPlayBack() {
        // Any exception while creating the player or attaching the surface is caught and ignored,
        // and the screen is left without video.
        runCatching {
            mediaPlayer = MediaPlayer.create(context, R.raw.landing_background)
            mediaPlayer?.isLooping = true

            // The callback reads the mediaPlayer field when the surface is created, so it starts
            // whichever player is current then.
            binding.backgroundSurface.holder.addCallback(object : SurfaceHolderCallbackImpl() {
                override fun surfaceCreated(holder: SurfaceHolder) {
                    mediaPlayer?.setDisplay(holder)
                    mediaPlayer?.start()
                }
            })

            // The surface may already be live on resume, in which case surfaceCreated won't fire.
            val holder = binding.backgroundSurface.holder
            if (holder.surface.isValid) {
                mediaPlayer?.setDisplay(holder)
                mediaPlayer?.start()
            }
        }
    }

    /**
     * Detaches the display and stops the player only if it is playing, then releases it; with no
     * player this does nothing, so both onPause and onDestroyView can call it.
     */
    private fun stopVideoPlayback() = runCatching {
        mediaPlayer?.run {
            setDisplay(null)
            if (isPlaying) {
                stop()
            }
            release()
            mediaPlayer = null
        }
    }
}
