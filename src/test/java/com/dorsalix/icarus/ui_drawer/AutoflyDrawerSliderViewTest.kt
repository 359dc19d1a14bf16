/*
 * Drives the drawer slider view under Robolectric, with Koin wiring drawerSliderModule to a
 * reflective data source and a recording actions executor. setUp starts the global Koin context
 * and tearDown stops it, so each test gets a fresh graph. showDrawer must run after setUp, because
 * the module's singles exist only while that context runs. Tests put answers into the values map
 * before showing the drawer, reach rows through row(), click them and idle the main looper. Then
 * they check the recorded actions or freshly fetched row views.
 */
package com.dorsalix.icarus.ui_drawer

import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import org.robolectric.RuntimeEnvironment
import com.dorsalix.icarus.core_models.local.AutoflyAuxiliaryLightMode
import com.dorsalix.icarus.core_models.local.AutoflyLedState
import com.dorsalix.icarus.core_models.local.AutoflyRCButtonEvent
import com.dorsalix.icarus.ui_drawer.di.drawerSliderModule
import com.dorsalix.stubs.drone.MaterialHostActivity
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.lang.reflect.Proxy

/**
 * The drawer as the flight screen holds it: drawerSliderModule's view model, a data source whose
 * values the test sets, and an actions executor that applies the unit setting the way the app's
 * executor does (the data source's value follows the action).
 */
@RunWith(RobolectricTestRunner::class)
class AutoflyDrawerSliderViewTest {
    /**
     * Every action the drawer sends, in order; tests read the last one or insist on a single one.
     */
    private val actions = mutableListOf<SliderActionWithParam>()
    /**
     * Starts true, so the drawer opens metric; the executor writes into this same LiveData, which
     * the data source hands to the drawer.
     */
    private val isMetric = MutableLiveData(true)
    /**
     * Answers for the data source, keyed by method name; isMetricSystem is prefilled, and tests
     * add other entries before showDrawer.
     */
    private val values = mutableMapOf<String, Any?>("isMetricSystem" to isMetric)

    /**
     * Records each action and, for CHANGE_MEASUREMENT_SYSTEM, copies its Boolean param into
     * isMetric, e.g. a param of false switches the drawer to imperial; any non-Boolean param there
     * throws ClassCastException.
     */
    private val executor = object : DrawerSliderActionsExecutor() {
        override fun executeAction(actionWithParam: SliderActionWithParam) {
            actions += actionWithParam
            if (actionWithParam.action == SliderAction.CHANGE_MEASUREMENT_SYSTEM) {
                isMetric.value = actionWithParam.param as Boolean
            }
        }

        // Button mappings play no part in these tests and are ignored.
        override fun setButtonAction(button: AutoflyRCButtonEvent, action: String) {}
    }

    /**
     * A JDK dynamic proxy implements DrawerSliderDataSource without a hand-written class: every
     * call is answered from values by method name, whatever its arguments.
     */
    private val dataSource = Proxy.newProxyInstance(
        DrawerSliderDataSource::class.java.classLoader,
        arrayOf(DrawerSliderDataSource::class.java)
    ) { _, method, _ ->
        values.getOrPut(method.name) {
            // A missing name gets a default chosen by return type and stored by getOrPut, so later
            // calls return the same object, e.g. two calls to a LiveData getter share one
            // MutableLiveData. Primitive boolean and int get false and 0 so unboxing never meets
            // null; any type not listed gets null.
            when (method.returnType) {
                java.lang.Boolean.TYPE -> false
                Integer.TYPE -> 0
                String::class.java -> ""
                List::class.java -> emptyList<Any>()
                LiveData::class.java -> MutableLiveData<Any>()
                StateFlow::class.java -> MutableStateFlow<Any?>(null)
                else -> null
            }
        }
    } as DrawerSliderDataSource

    @Before
    fun setUp() {
        // Koin's context is global, so it is started per test and stopped in tearDown; starting it
        // a second time without stopping fails.
        startKoin {
            androidContext(RuntimeEnvironment.getApplication())
            // The extra module supplies the test's data source and executor to the singles
            // drawerSliderModule depends on.
            modules(drawerSliderModule, module {
                single<DrawerSliderDataSource> { dataSource }
                single<DrawerSliderActionsExecutor> { executor }
            })
        }
    }

    @After
    fun tearDown() {
        stopKoin()
    }

    private fun showDrawer(): AutoflyDrawerSliderView {
        // setup() takes the activity through create, start and resume before the drawer is
        // attached.
        val activity = Robolectric.buildActivity(MaterialHostActivity::class.java).setup().get()
        val drawer = AutoflyDrawerSliderView(activity)
        activity.setContentView(drawer)
        // Lets the drawer bind its data and lay out its first rows before any lookup.
        idle()
        return drawer
    }

    private fun idle() {
        // Runs only tasks already due; the clock does not move here.
        shadowOf(Looper.getMainLooper()).idle()
        // The recycler lays its rows out on the next frame.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
    }

    /**
     * Assumes a ColorDrawable background; any other drawable throws ClassCastException.
     */
    private fun View.backgroundColor() = (background as ColorDrawable).color

    /** The row of the drawer item with this identifier, scrolled into view. */
    private fun AutoflyDrawerSliderView.row(identifier: Long): View {
        // The position is looked up on every call, so a row that moved after a submenu opened is
        // still found.
        val position = adapter.getPosition(identifier)
        recyclerView.scrollToPosition(position)
        idle()
        // A holder exists only for a laid-out row, and the !! fails the test otherwise. Tests call
        // row() again after each click rather than keep a view, so they read the row as it is
        // bound now.
        return recyclerView.findViewHolderForAdapterPosition(position)!!.itemView
    }

    @Test
    fun theUnitsRowSwitchesTheSettingAndShowsTheNewOne() {
        val drawer = showDrawer()
        val green = ContextCompat.getColor(drawer.context, R.color.autofly_green)
        // Metric starts highlighted because isMetric starts true.
        assertEquals(green, drawer.row(84L).findViewById<TextView>(R.id.metricButton).backgroundColor())

        drawer.row(84L).findViewById<TextView>(R.id.imperialButton).performClick()
        idle()

        // The click must reach the executor as CHANGE_MEASUREMENT_SYSTEM with false. The executor
        // then sets isMetric to false, and the redrawn row highlights imperial and resets metric
        // to the drawer background.
        assertEquals(SliderActionWithParam(SliderAction.CHANGE_MEASUREMENT_SYSTEM, false), actions.last())
        assertEquals(green, drawer.row(84L).findViewById<TextView>(R.id.imperialButton).backgroundColor())
        assertEquals(
            ContextCompat.getColor(drawer.context, R.color.drawer_background),
            drawer.row(84L).findViewById<TextView>(R.id.metricButton).backgroundColor()
        )
    }

    @Test
    fun theMissionsRowAsksForLoadMission() {
        val drawer = showDrawer()
        val missionsRow = drawer.row(2L)
        assertEquals(drawer.context.getString(R.string.missions), missionsRow.findViewById<TextView>(R.id.mainText).text)

        missionsRow.performClick()
        idle()

        // single() also proves the click sent exactly one action.
        assertEquals(SliderAction.LOAD_MISSION, actions.single().action)
    }

    @Test
    fun theTopAuxLightMenuMarksTheTopLightsMode() {
        // Set before showDrawer so the proxy returns these instead of defaults; the flow holds the
        // top mode ON and the bottom mode OFF.
        values["getLedSettingsEnable"] = true
        values["getLedStateFlow"] = MutableStateFlow(
            AutoflyLedState(auxLightTopMode = AutoflyAuxiliaryLightMode.ON, auxLightBottomMode = AutoflyAuxiliaryLightMode.OFF)
        )
        val drawer = showDrawer()
        // Each click opens the next level; idling after it lets the new rows lay out before row()
        // looks them up.
        drawer.row(86L).performClick()
        idle()
        drawer.row(106L).performClick()
        idle()

        // Of the two rows shown after the clicks, only 109 carries a right icon.
        assertNotNull(drawer.row(109L).findViewById<ImageView>(R.id.rightIcon).drawable)
        assertNull(drawer.row(110L).findViewById<ImageView>(R.id.rightIcon).drawable)
    }
}
