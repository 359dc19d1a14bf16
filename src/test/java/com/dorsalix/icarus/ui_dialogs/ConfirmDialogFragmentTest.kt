/*
 * Starts Koin with only dialogsModule and gets the ConfirmDialogViewModel tied to a
 * FragmentActivity. It fills the model's title and description and collects its confirmEvent. Then
 * it shows ConfirmDialogFragment from a host fragment's child manager. The dialog's texts can only
 * match if the dialog resolves that same activity-level model. The test then taps yes and expects
 * a single true answer and the dialog gone.
 */
package com.dorsalix.icarus.ui_dialogs

import android.os.Looper
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.ConscryptMode
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class ConfirmDialogFragmentTest {

    /**
     * Unconfined runs the collector on the calling thread until it first suspends, so collection
     * is active before the dialog is shown and no dispatcher needs driving.
     */
    private val scope = CoroutineScope(Dispatchers.Unconfined)

    @Before
    fun setUp() {
        startKoin { modules(dialogsModule) }
    }

    @After
    fun tearDown() {
        // Cancels the collector launched in the test before Koin's graph is stopped.
        scope.cancel()
        stopKoin()
    }

    @Test
    fun choiceInTheDialogReachesTheActivityViewModel() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val host = Fragment()
        // commitNow adds the host immediately, so its childFragmentManager can be used in the same
        // test.
        activity.supportFragmentManager.beginTransaction().add(host, "host").commitNow()

        // The caller fills the shared view model, then its fragment shows the dialog.
        val viewModel: ConfirmDialogViewModel = activity.getViewModel()
        viewModel.title = "Calibrate compass?"
        viewModel.description = "The drone must stay still."
        val answers = mutableListOf<Boolean?>()
        scope.launch { viewModel.confirmEvent.collect { answers += it } }

        ConfirmDialogFragment().show(host.childFragmentManager, "confirm")
        // show() commits asynchronously; idling the main looper runs the transaction and creates
        // the dialog's view.
        shadowOf(Looper.getMainLooper()).idle()

        val dialog = host.childFragmentManager.findFragmentByTag("confirm") as ConfirmDialogFragment
        val view = dialog.requireView()
        assertEquals("Calibrate compass?", view.findViewById<TextView>(R.id.title).text.toString())
        assertEquals("The drone must stay still.", view.findViewById<TextView>(R.id.description).text.toString())

        view.findViewById<TextView>(R.id.yes).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf<Boolean?>(true), answers)
        // Null here shows the yes click also dismissed the dialog and removed it from the host's
        // child manager.
        assertNull(host.childFragmentManager.findFragmentByTag("confirm"))
    }
}
