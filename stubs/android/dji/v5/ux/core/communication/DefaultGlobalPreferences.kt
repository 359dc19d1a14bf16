// Stand-in for the drone maker's UX SDK (dji.v5.ux, not served here): the UX widgets' global
// settings (unit system), kept in UxSharedPreferencesUtil's preferences.
package dji.v5.ux.core.communication

import android.content.Context
import dji.v5.ux.core.util.UxSharedPreferencesUtil

class DefaultGlobalPreferences(context: Context) {
    init {
        UxSharedPreferencesUtil.initialize(context)
    }
}
