package com.dorsalix.icarus.ui_remote_id

import com.dorsalix.icarus.core_datastore.DataStoreManager
import com.dorsalix.icarus.core_datastore.DataStoreRepositoryImpl
import com.dorsalix.icarus.core_models.local.AutoflyRemoteIdRegion
import com.dorsalix.icarus.core_sdk_architecture.AutoflyRemoteIdManager
import com.dorsalix.icarus.sdk_dji_v5_impl.SdkV5RemoteIdContractImpl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.ConscryptMode

@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class RemoteIdSettingsViewModelTest {

    @Test
    fun enteredValuesAreKeptForTheNextSession() = runBlocking {
        val dataStore = DataStoreRepositoryImpl(DataStoreManager(RuntimeEnvironment.getApplication()))
        val manager = AutoflyRemoteIdManager(null, SdkV5RemoteIdContractImpl(), dataStore)
        val viewModel = RemoteIdSettingsViewModel(manager)
        val events = mutableListOf<RemoteIdUiEvent>()
        val scope = CoroutineScope(Dispatchers.Unconfined)
        scope.launch { viewModel.uiEvent.collect { events += it } }

        viewModel.onRegionSelected(AutoflyRemoteIdRegion.JAPAN)
        viewModel.onUaRegistrationNumberSubmitted("  JP-0001  ")
        viewModel.onOperatorRegistrationNumberSubmitted("OP-77")
        withTimeout(5_000) {
            manager.stateFlow.first { it.uaRegistrationNumber != null && it.operatorRegistrationNumber != null }
        }
        assertEquals("JP-0001", manager.getState().uaRegistrationNumber)
        assertEquals(AutoflyRemoteIdRegion.JAPAN, manager.getState().regionOverride)
        // No aircraft: the values wait for one.
        withTimeout(5_000) { while (events.size < 2) kotlinx.coroutines.delay(10) }
        assertEquals(listOf(RemoteIdUiEvent.SavedPendingAircraft, RemoteIdUiEvent.SavedPendingAircraft), events)
        scope.cancel()

        // A new session reads them back.
        val next = AutoflyRemoteIdManager(null, SdkV5RemoteIdContractImpl(), dataStore)
        next.onCreate()
        val state = withTimeout(5_000) { next.stateFlow.first { it.uaRegistrationNumber != null } }
        assertEquals("JP-0001", state.uaRegistrationNumber)
        assertEquals("OP-77", state.operatorRegistrationNumber)
        assertEquals(AutoflyRemoteIdRegion.JAPAN, state.regionOverride)
        next.onDestroy()
    }
}
