package com.dorsalix.icarus.ui_common

import android.view.LayoutInflater
import androidx.appcompat.view.ContextThemeWrapper
import org.robolectric.RuntimeEnvironment
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.ConscryptMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class TmpInflateAllTest {
    @Test
    fun inflateAll() {
        val ctx = ContextThemeWrapper(RuntimeEnvironment.getApplication(), com.google.android.material.R.style.Theme_MaterialComponents_DayNight_NoActionBar)
        val inflater = LayoutInflater.from(ctx)
        val failures = mutableListOf<String>()
        for ((pkg, dir) in listOf("com.dorsalix.icarus.ui_common.databinding" to "ui_common/databinding", "com.dorsalix.icarus.ui_dialogs.databinding" to "ui_dialogs/databinding")) {
            File("/work/main/src/main/java/com/dorsalix/icarus/$dir").listFiles()!!.map { it.name.removeSuffix(".java") }.sorted().forEach { name ->
                try {
                    Class.forName("$pkg.$name").getMethod("inflate", LayoutInflater::class.java).invoke(null, inflater)
                } catch (e: Throwable) {
                    var c: Throwable = e; while (c.cause != null) c = c.cause!!
                    failures += "$name: $c"
                }
            }
        }
        println("INFLATE FAILURES:\n" + failures.joinToString("\n"))
        check(failures.isEmpty())
    }
}
