// Stand-in for the drone maker's UX SDK (dji.v5.ux, not served here): holds the global preferences
// that MainActivity hands in at start.
package dji.v5.ux.core.communication

object GlobalPreferencesManager {
    private var preferences: DefaultGlobalPreferences? = null

    @JvmStatic
    fun initialize(globalPreferences: DefaultGlobalPreferences) {
        preferences = globalPreferences
    }
}
