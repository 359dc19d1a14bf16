/*
 * Runs a Compose screen-sharing screen inside a fragment. The fragment holds one immutable
 * ScreenShareUiState in Compose state, and every view model, stream manager and data store signal
 * goes through update to become a new copy of it, which recomposes ScreenShareScreen. User input
 * comes back through the ScreenShareActions lambdas, which edit that state, call the streaming or
 * screen-share view models, or report analytics events. A stream starts in two steps:
 * startOrStopScreenCast hands the incident tag to the screen-share view model, and the stream
 * actually starts only when that view model emits startStreamEvent.
 */
package com.dorsalix.icarus.ui_screen_share

import com.dorsalix.icarus.core_common.formatSpeed
import android.Manifest
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.ComposeView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.dorsalix.icarus.core_common.base.BaseFragment
import com.dorsalix.icarus.core_common.app_events.AutoflyEventsManager
import com.dorsalix.icarus.core_common.hideKeyboard
import com.dorsalix.icarus.core_common.shareUrl
import com.dorsalix.icarus.core_datastore.DataStoreRepository
import com.dorsalix.icarus.core_location.AutoflyUserLocationManager
import com.dorsalix.icarus.core_models.local.AutoflyEvent
import com.dorsalix.icarus.core_navigation.NavigationFlow
import com.dorsalix.icarus.core_navigation.ToFlowNavigatable
import com.dorsalix.icarus.core_sdk_architecture.AutoflySDKRegisterManager
import com.dorsalix.icarus.core_sdk_architecture.CompaniesViewModel
import com.dorsalix.icarus.core_streaming.AutoflyBaseStreamManager
import com.dorsalix.icarus.core_streaming.AutoflyStreamingViewModel
import com.dorsalix.icarus.core_streaming.ui.AutoflyScreenShareViewModel
import com.dorsalix.icarus.ui_common_compose.theme.AppTheme
import com.dorsalix.icarus.ui_screen_share.compose.ScreenShareActions
import com.dorsalix.icarus.ui_screen_share.compose.ScreenShareScreen
import com.dorsalix.icarus.ui_screen_share.compose.ScreenShareUiState
import com.dorsalix.icarus.ui_screen_share.compose.isIncidentNumberComplete
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.activityViewModel

class ScreenShareComposeFragment: BaseFragment() {

    /**
     * activityViewModel scopes these to the hosting activity, so other fragments of the same
     * activity share the same instances and their state.
     */
    private val streamingViewModel by activityViewModel<AutoflyStreamingViewModel>()
    private val screenShareViewModel by activityViewModel<AutoflyScreenShareViewModel>()
    private val companiesViewModel by activityViewModel<CompaniesViewModel>()
    /**
     * Koin resolves these lazily on first access, not when the fragment is constructed.
     */
    private val registerSDKRegisterManager by inject<AutoflySDKRegisterManager>()
    private val dataStoreRepository by inject<DataStoreRepository>()
    private val streamManager by inject<AutoflyBaseStreamManager>()
    private val eventsManager by inject<AutoflyEventsManager>()

    private val locationManager by inject<AutoflyUserLocationManager>()

    private var composeView: ComposeView? = null
    /**
     * Analytics only: true after a recent tag is picked, and reset to false by any typed edit, so
     * it reflects the last way the number was set.
     */
    private var incidentIdFromRecentTag = false

    /**
     * Backed by mutableStateOf, so each assignment makes ScreenShareScreen recompose. The date
     * field starts as today's digits.
     */
    internal var uiState by mutableStateOf(
        ScreenShareUiState(
            dateDigits = getTodayDateDigits(),
        ),
    )

    /**
     * Two-digit day, two-digit month, four-digit year, eight digits in all, with US locale so the
     * digits stay ASCII.
     */
    private fun getTodayDateDigits(): String =
        SimpleDateFormat("ddMMyyyy", Locale.US).format(Date())

    /**
     * Replaces the whole state with a modified copy. Callers run on the main thread, from LiveData
     * observers and lifecycleScope, so read-then-write does not race.
     */
    private fun update(block: ScreenShareUiState.() -> ScreenShareUiState) {
        uiState = uiState.block()
    }

    private val actions = ScreenShareActions(
        onBack = { requireActivity().onBackPressedDispatcher.onBackPressed() },
        onMinimize = { (activity as? ToFlowNavigatable)?.navigateToFlow(NavigationFlow.MinimizeApp) },
        onStartStop = { startOrStopScreenCast() },
        onToggleAudio = {
            streamingViewModel.switchLocalAudioEnable()
            eventsManager.provideEvent(AutoflyEvent.ScreenShareAudioToggled(streamManager.isLocalAudioEnable))
        },
        onShare = {
            composeView?.let { view ->
                view.clearFocus()
                // Focus is cleared and the keyboard hidden before the share sheet opens, so the
                // keyboard does not stay over it.
                context?.let { it.hideKeyboard(view) }
            }
            context.shareUrl(companiesViewModel.shareWatchPageLink)
            eventsManager.provideEvent(AutoflyEvent.ScreenShareLinkShared)
        },
        onRestart = { screenShareViewModel.restartApp() },
        onIncidentNumberChange = {
            incidentIdFromRecentTag = false
            update { copy(incidentNumber = it) }
        },
        onDateDigitsChange = { update { copy(dateDigits = it) } },
        onRecentTagClick = { tag ->
            incidentIdFromRecentTag = true
            update { copy(incidentNumber = tag.take(7)) }
        },
    )

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // The reference is kept so onShare can clear focus on it. onDestroyView drops it.
        composeView = ComposeView(requireContext()).apply {
            setContent {
                AppTheme(false) {
                    ScreenShareScreen(uiState, actions)
                }
            }
        }
        return composeView!!
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Marks screen share as active for the SDK register manager until onDestroyView resets it.
        registerSDKRegisterManager.isScreenShareActive = true
        // These observers are tied to the view lifecycle, not the fragment lifecycle, so they
        // follow each view creation and destruction.
        viewLifecycleOwner.lifecycle.addObserver(locationManager.lifecycleObserver)
        viewLifecycleOwner.lifecycle.addObserver(streamingViewModel.fragmentLifecycleObserver)
        viewLifecycleOwner.lifecycle.addObserver(screenShareViewModel.fragmentViewLifecycleObserver)
        // Permissions are requested each time the view is created. The result is handled by
        // permissionsLauncher below.
        permissionsLauncher.launch(
            arrayOf(
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
            ),
        )
        // Seeds share visibility right away, because the flow-based update below only starts
        // collecting once the view reaches RESUMED.
        update { copy(shareVisible = companiesViewModel.shareWatchPageLink != null) }
        initObservers()
        // The screen-share mode is forced here and again right before each stream start in the
        // startStreamEvent observer.
        companiesViewModel.loadCompanyIfNeed()
        streamManager.forceScreenShareMode()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        composeView = null
        registerSDKRegisterManager.isScreenShareActive = false
        viewLifecycleOwner.lifecycle.removeObserver(locationManager.lifecycleObserver)
        viewLifecycleOwner.lifecycle.removeObserver(streamingViewModel.fragmentLifecycleObserver)
        viewLifecycleOwner.lifecycle.removeObserver(screenShareViewModel.fragmentViewLifecycleObserver)
    }

    private fun initObservers() {
        // Three LiveData sources all call refreshStreamingState, which rereads all three values.
        // Any single change therefore recomputes running, starting and savingTag together.
        screenShareViewModel.isScreenShareRunning.observe(viewLifecycleOwner) { refreshStreamingState() }
        observeIn(companiesViewModel.shareWatchPageLinkFlow, Lifecycle.State.RESUMED) { link -> update { copy(shareVisible = link != null) } }
        observeIn(dataStoreRepository.getStringFlow("key_email"), Lifecycle.State.RESUMED) { update { copy(email = it.orEmpty()) } }
        observeIn(dataStoreRepository.getStringFlow("selected_device_name"), Lifecycle.State.RESUMED) { update { copy(deviceName = it.orEmpty()) } }
        observeIn(streamManager.isLocalAudioEnableFlow, Lifecycle.State.RESUMED) { update { copy(audioEnabled = it) } }

        observeIn(streamManager.isStreamOnFlow, Lifecycle.State.RESUMED) { update { copy(statsVisible = it) } }
        observeIn(streamManager.streamStatsFlow, Lifecycle.State.RESUMED) { stats ->
            val videoMbps = (stats?.txVideoKBitRate?.div(1000f) ?: 0f).formatSpeed()
            update { copy(statsText = "Video: $videoMbps Mbps | Audio: ${stats?.txAudioKBitRate ?: 0} Kbps | FPS: ${stats?.fps ?: 0f}") }
        }
        // One value drives both the SDK warning and the restart button, so they are always shown
        // or hidden together.
        observeIn(registerSDKRegisterManager.sdkConnectBeenCalled, Lifecycle.State.RESUMED) { update { copy(sdkWarnVisible = it, restartVisible = it) } }
        screenShareViewModel.isStartingStream.observe(viewLifecycleOwner) { refreshStreamingState() }
        screenShareViewModel.isSavingTag.observe(viewLifecycleOwner) { refreshStreamingState() }

        // The stream starts only on this event, which the view model emits after
        // onStartStreamClicked, not directly from the button.
        screenShareViewModel.startStreamEvent.observe(viewLifecycleOwner) {
            streamManager.forceScreenShareMode()
            streamingViewModel.startStream()
        }
        screenShareViewModel.tagAssignError.observe(viewLifecycleOwner) {
            eventsManager.provideEvent(AutoflyEvent.ScreenShareTagAssignFailed)
            showToast(getString(R.string.tag_assign_failed))
        }
        // A null tag leaves the current label unchanged. The tagLabel flow below also writes this
        // field, and whichever emits last wins.
        screenShareViewModel.selectedTag.observe(viewLifecycleOwner) { tag ->
            update { copy(tagLabel = tag?.name ?: tagLabel) }
        }
        observeIn(screenShareViewModel.recentTagsFlow, Lifecycle.State.RESUMED) { update { copy(recentTags = it) } }
        observeIn(screenShareViewModel.tagLabel, Lifecycle.State.RESUMED) { update { copy(tagLabel = it) } }
        observeIn(screenShareViewModel.streamTagFeatureAvailableFlow, Lifecycle.State.RESUMED) { update { copy(streamTagFeatureAvailable = it) } }
    }

    // Collects the flow in the view lifecycle scope while the view is at least in the given state.
    private fun <T> observeIn(flow: Flow<T>, state: Lifecycle.State, collector: suspend (T) -> Unit) {
        // The owner is captured once so the coroutine and repeatOnLifecycle stay bound to the
        // current view. Calling this before onCreateView or after onDestroyView fails, because
        // viewLifecycleOwner is unavailable then.
        val owner = viewLifecycleOwner
        owner.lifecycleScope.launch {
            // Collection is cancelled when the view drops below the given state and restarted from
            // scratch when it returns, so each flow's latest value is reapplied on every resume.
            owner.repeatOnLifecycle(state) {
                flow.collect { collector(it) }
            }
        }
    }

    internal fun refreshStreamingState() {
        // A LiveData value that is not yet set reads as null and counts as false.
        val running = screenShareViewModel.isScreenShareRunning.value == true
        val starting = screenShareViewModel.isStartingStream.value == true
        val savingTag = screenShareViewModel.isSavingTag.value == true
        val tagLabel = uiState.tagLabel
        // Saving a tag takes priority over starting. The uploading message includes the label
        // currently held in uiState.
        val status = when {
            savingTag -> getString(R.string.uploading_tag, tagLabel)
            starting -> getString(R.string.starting_stream)
            else -> null
        }
        update {
            copy(
                running = running,
                starting = starting,
                savingTag = savingTag,
                // the status text is only shown while the stream is starting
                uploadStatusText = if (starting) status else null,
            )
        }
    }

    private fun startOrStopScreenCast() {
        // While running, the button stops the stream. Otherwise it validates the incident number
        // and requests a start.
        val running = screenShareViewModel.isScreenShareRunning.value == true
        if (running) {
            streamingViewModel.stopStream()
        } else {
            val incidentNumber = uiState.incidentNumber
            val isCorrect = isIncidentNumberComplete(incidentNumber)
            // Counts as edited whenever the date digits differ from today's digits, recomputed at
            // click time.
            val dailyTagChanged = uiState.dateDigits != getTodayDateDigits()
            if (isCorrect) {
                // For example, incident "1234567" is joined with the eight date digits as
                // "1234567-" followed by those digits. An incomplete number sends no tag at all.
                val fullText = "$incidentNumber-${uiState.dateDigits}"
                screenShareViewModel.onInputTextChanged(fullText)
                screenShareViewModel.toggleInputTagSelection(fullText)
            }
            // The incident event is skipped when the field is empty, but the start request below
            // is always reported.
            if (incidentNumber.isNotEmpty()) {
                eventsManager.provideEvent(
                    AutoflyEvent.ScreenShareIncidentIdEntered(
                        isComplete = isCorrect,
                        usedRecentTag = incidentIdFromRecentTag,
                        dateEdited = dailyTagChanged,
                    ),
                )
            }
            eventsManager.provideEvent(
                AutoflyEvent.ScreenShareStartRequested(
                    hasIncidentId = isCorrect,
                    incidentIdSource = when {
                        // An incomplete number reports "none" even if it came from a recent tag.
                        !isCorrect -> "none"
                        incidentIdFromRecentTag -> "recent_tag"
                        else -> "typed"
                    },
                    dateEdited = dailyTagChanged,
                    flagEnabled = screenShareViewModel.streamTagFeatureAvailable,
                ),
            )
            // Set before onStartStreamClicked so the stream manager already knows whether a tag
            // was attached when the start flow runs.
            streamManager.incidentIdPresent = isCorrect
            screenShareViewModel.onStartStreamClicked()
        }
    }

    /**
     * Registered as a property initializer because registerForActivityResult must be called before
     * the fragment is created.
     */
    private val permissionsLauncher = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { result ->
        for (resultValue in result.values) {
            // Stops at the first denied permission, so at most one toast appears. An empty result
            // shows nothing.
            if (!resultValue) {
                showToast(getString(R.string.please_grand_permissions))
                break
            }
        }
    }

}
