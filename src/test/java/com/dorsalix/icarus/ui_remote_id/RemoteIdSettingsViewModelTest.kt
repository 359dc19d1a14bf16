/*
 * Tests RemoteIdSettingsViewModel against a real AutoflyRemoteIdManager, a datastore repository
 * built on the Robolectric application, and the SDK remote ID contract. The first test uses no
 * connection contract, so submitted values are only saved, then reads them back from the same
 * datastore with a second manager. The second test uses a connected, registered aircraft, and the
 * number reaches it. awaitOnMain idles the main looper between checks, because the view model does
 * its work there.
 */
package com.dorsalix.icarus.ui_remote_id

import com.dorsalix.icarus.core_datastore.DataStoreManager
import com.dorsalix.icarus.core_datastore.DataStoreRepositoryImpl
import com.dorsalix.icarus.core_models.local.AutoflyRemoteIdRegion
import com.dorsalix.icarus.core_sdk_architecture.AutoflyRemoteIdManager
import com.dorsalix.icarus.sdk_dji_v5_impl.SdkV5DeviceConnectionContractImpl
import com.dorsalix.icarus.sdk_dji_v5_impl.SdkV5RemoteIdContractImpl
import com.dorsalix.stubs.drone.Aircraft
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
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
        // One repository is shared by both managers, so the second session reads what the first
        // wrote.
        val dataStore = DataStoreRepositoryImpl(DataStoreManager(RuntimeEnvironment.getApplication()))
        // A null connection contract means no aircraft, which is why each submission reports
        // SavedPendingAircraft.
        val manager = AutoflyRemoteIdManager(null, SdkV5RemoteIdContractImpl(), dataStore)
        val viewModel = RemoteIdSettingsViewModel(manager)
        val events = mutableListOf<RemoteIdUiEvent>()
        // An Unconfined collector appends each event on the emitting thread as soon as it is sent;
        // it is cancelled before the second session starts.
        val scope = CoroutineScope(Dispatchers.Unconfined)
        scope.launch { viewModel.uiEvent.collect { events += it } }

        viewModel.onRegionSelected(AutoflyRemoteIdRegion.JAPAN)
        // Padded on purpose: the check below expects the trimmed number.
        viewModel.onUaRegistrationNumberSubmitted("  JP-0001  ")
        // Each submission's event is awaited before the next one is sent, so the two events are
        // counted one per submission.
        awaitOnMain { events.size >= 1 }
        viewModel.onOperatorRegistrationNumberSubmitted("OP-77")
        awaitOnMain { events.size >= 2 }
        assertEquals("JP-0001", manager.getState().uaRegistrationNumber)
        assertEquals(AutoflyRemoteIdRegion.JAPAN, manager.getState().regionOverride)
        // No aircraft: the values wait for one.
        assertEquals(listOf(RemoteIdUiEvent.SavedPendingAircraft, RemoteIdUiEvent.SavedPendingAircraft), events)
        scope.cancel()

        // A new session reads them back.
        val next = AutoflyRemoteIdManager(null, SdkV5RemoteIdContractImpl(), dataStore)
        // onCreate loads the stored values; waiting for the UA number to appear shows that the
        // load has finished.
        next.onCreate()
        awaitOnMain { next.getState().uaRegistrationNumber != null }
        val state = next.getState()
        assertEquals("JP-0001", state.uaRegistrationNumber)
        assertEquals("OP-77", state.operatorRegistrationNumber)
        assertEquals(AutoflyRemoteIdRegion.JAPAN, state.regionOverride)
        next.onDestroy()
    }

    @Test
    fun aNumberSavedOnTheConnectedAircraftShowsAsImported() = runBlocking {
        // The flags are set before the connection and the manager are built, so the aircraft
        // already looks registered and connected when they start.
        Aircraft.registered = true
        Aircraft.connected = true
        val dataStore = DataStoreRepositoryImpl(DataStoreManager(RuntimeEnvironment.getApplication()))
        // The contract is told that the device is connected before the manager observes it.
        val connection = SdkV5DeviceConnectionContractImpl().apply { onDeviceConnectionChange(true) }
        val manager = AutoflyRemoteIdManager(connection, SdkV5RemoteIdContractImpl(), dataStore)
        manager.onCreate()
        val viewModel = RemoteIdSettingsViewModel(manager)
        awaitOnMain { manager.getState().aircraftConnected }

        viewModel.onRegionSelected(AutoflyRemoteIdRegion.JAPAN)
        viewModel.onUaRegistrationNumberSubmitted("JP-0001")
        // The aircraft holds the number and reports it imported.
        awaitOnMain { manager.getState().uaRegistrationNumberImported }
        // The aircraft's remote ID map holds the submitted number under the ua key.
        assertEquals("JP-0001", Aircraft.remoteId["ua"])
        manager.onDestroy()
        // Clears the registered and connected flags and the remote ID values this test set.
        Aircraft.reset()
    }

    /** The view model works on the main looper, which Robolectric runs only when the test idles it. */
    private fun awaitOnMain(condition: () -> Boolean) {
        // The loop runs tasks queued on the main looper, then sleeps 10 ms of real time so
        // background threads can post more; after 30 s, check throws an IllegalStateException.
        val deadline = System.currentTimeMillis() + 30_000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "timed out" }
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }
}
