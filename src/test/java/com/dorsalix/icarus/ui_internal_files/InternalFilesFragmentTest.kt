/*
 * Checks the internal files screen with Koin running only internalFilesModule. The screen lists
 * the app's external files folder with directories first, copies a file into public storage
 * through the media store, opens a folder and copies a file from it. Because the work finishes off
 * the main thread, idle() sleeps and idles in rounds. The test forces a measure and layout so the
 * list's rows exist as children. Copies are checked through Robolectric's content resolver shadow,
 * which records each insert and returns the bytes written.
 */
package com.dorsalix.icarus.ui_internal_files

import android.app.Application
import android.content.ContentUris
import android.os.Looper
import android.provider.MediaStore
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.ConscryptMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class InternalFilesFragmentTest {

    private val app: Application = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        startKoin {
            androidContext(app)
            modules(internalFilesModule)
        }
    }

    @After
    fun tearDown() = stopKoin()

    /**
     * Twenty rounds of a 20 ms sleep then a main-looper idle, about 400 ms in all; unlike a poll,
     * it waits on no condition.
     */
    private fun idle() {
        repeat(20) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    @Test
    fun listsTheAppFilesAndCopiesOne() {
        // The folder the screen lists; the !! fails the test if no external files folder is
        // available.
        val root = app.getExternalFilesDir(null)!!
        File(root, "logs").mkdirs()
        File(root, "logs/flight.txt").writeText("log")
        File(root, "notes.txt").writeText("hello")

        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = InternalFilesFragment()
        activity.supportFragmentManager.beginTransaction()
            .add(android.R.id.content, fragment).commitNow()
        idle()

        val list = fragment.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // Lays the list out at 1000 by 2000 pixels so its rows become children; getChildAt then
        // reads them in on-screen order.
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        val names = (0 until list.childCount).map {
            list.getChildAt(it).findViewById<TextView>(R.id.name).text.toString()
        }
        // Directories first.
        assertEquals(listOf("logs", "notes.txt"), names)

        // Copy the file in the second row to public storage.
        list.getChildAt(1).findViewById<android.view.View>(R.id.copyButton).performClick()
        idle()
        // Written to the public Downloads collection through the media store.
        val inserted = shadowOf(app.contentResolver).insertStatements
            .map { it.contentValues.getAsString(MediaStore.MediaColumns.DISPLAY_NAME) }
        // Exactly one insert so far, named after the copied file.
        assertEquals(listOf("notes.txt"), inserted)

        // Opening the folder lists its file.
        list.getChildAt(0).performClick()
        // Row 0 was the logs folder, as the order above showed.
        idle()
        // The adapter's content changed, so the list is laid out again before its children are
        // read.
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        assertEquals("flight.txt", list.getChildAt(0).findViewById<TextView>(R.id.name).text.toString())
        assertEquals(1, list.adapter!!.itemCount)

        // A second, different file copied too: both files' bytes are in the public folder.
        list.getChildAt(0).findViewById<android.view.View>(R.id.copyButton).performClick()
        idle()
        // Insert statements accumulate in call order, so both copies appear.
        val statements = shadowOf(app.contentResolver).insertStatements
        assertEquals(listOf("notes.txt", "flight.txt"), statements.map { it.contentValues.getAsString(MediaStore.MediaColumns.DISPLAY_NAME) })
        // Each row's URI is rebuilt from its insert order, taking the resolver's ids as 1 and 2;
        // the bytes read back must equal each source file's text.
        assertEquals(listOf("hello", "log"), statements.mapIndexed { i, it ->
            app.contentResolver.openInputStream(ContentUris.withAppendedId(it.uri, i + 1L))!!.use { s -> String(s.readBytes()) }
        })
    }
}
