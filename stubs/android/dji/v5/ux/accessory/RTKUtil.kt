// Stand-in for the drone maker's UX SDK (dji.v5.ux, not served here): keeps the custom network RTK
// (NTRIP) setting the pilot chose, in the UX preferences (UxSharedPreferencesUtil).
package dji.v5.ux.accessory

import dji.sdk.keyvalue.value.rtkbasestation.RTKCustomNetworkSetting
import dji.v5.ux.core.util.UxSharedPreferencesUtil

object RTKUtil {
    private const val HOST = "rtk_custom_network_host"
    private const val PORT = "rtk_custom_network_port"
    private const val USER = "rtk_custom_network_user"
    private const val PASSWORD = "rtk_custom_network_password"
    private const val MOUNT_POINT = "rtk_custom_network_mount_point"

    @JvmStatic
    fun saveRtkCustomNetworkSetting(setting: RTKCustomNetworkSetting) {
        UxSharedPreferencesUtil.putString(HOST, setting.serverAddress)
        UxSharedPreferencesUtil.putInt(PORT, setting.port)
        UxSharedPreferencesUtil.putString(USER, setting.userName)
        UxSharedPreferencesUtil.putString(PASSWORD, setting.password)
        UxSharedPreferencesUtil.putString(MOUNT_POINT, setting.mountPoint)
    }

    /** Null when no setting is saved. */
    @JvmStatic
    fun getRtkCustomNetworkSetting(): RTKCustomNetworkSetting? {
        val host = UxSharedPreferencesUtil.getString(HOST) ?: return null
        return RTKCustomNetworkSetting(
            host,
            UxSharedPreferencesUtil.getInt(PORT),
            UxSharedPreferencesUtil.getString(USER),
            UxSharedPreferencesUtil.getString(PASSWORD),
            UxSharedPreferencesUtil.getString(MOUNT_POINT),
        )
    }

    @JvmStatic
    fun clearRtkCustomNetworkSetting() {
        listOf(HOST, USER, PASSWORD, MOUNT_POINT).forEach { UxSharedPreferencesUtil.putString(it, null) }
        UxSharedPreferencesUtil.putInt(PORT, null)
    }
}
