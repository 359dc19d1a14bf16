// Stand-in for the drone maker's UX SDK (dji.v5.ux, not served here): the shared preferences the UX
// widgets keep their settings in. MainActivity initializes it; RTKUtil stores its setting here.
package dji.v5.ux.core.util

import android.content.Context
import android.content.SharedPreferences

object UxSharedPreferencesUtil {
    private var preferences: SharedPreferences? = null

    @JvmStatic
    fun initialize(context: Context) {
        preferences = context.applicationContext.getSharedPreferences("uxsdk_prefs", Context.MODE_PRIVATE)
    }

    fun getString(key: String): String? = preferences?.getString(key, null)

    fun getInt(key: String): Int? = preferences?.takeIf { it.contains(key) }?.getInt(key, 0)

    fun putString(key: String, value: String?) {
        preferences?.edit()?.putString(key, value)?.apply()
    }

    fun putInt(key: String, value: Int?) {
        preferences?.edit()?.apply { if (value == null) remove(key) else putInt(key, value) }?.apply()
    }
}
