/*
 * Supplies the app-specific settings that the shared AutoflyUpdater base reads: the app's identity
 * (name "v5", flavor "cloud", package id, version code), flags that keep download and install
 * manual, and the remote lookups. The remote version and download link come from the Firebase
 * repository, keyed by appName and appFlavor. A silent install is offered only on an RC device
 * with the product initialized. It runs as a DJI remote-controller key action that receives this
 * package name and reports the outcome to the caller's block.
 */
package com.dorsalix.icarus.app_dji_v5.manager

import android.app.Application
import com.dorsalix.icarus.app_dji_v5.R
import com.dorsalix.icarus.core_common.DeviceUtils
import com.dorsalix.icarus.core_common.NetworkConnectivityManager
import com.dorsalix.icarus.core_common.ToastUtils
import com.dorsalix.icarus.core_sdk_architecture.AutoflyDJIManager
import com.dorsalix.icarus.core_sdk_architecture.AutoflyUpdater
import com.dorsalix.icarus.feature_aws.IotManager
import com.dorsalix.icarus.feature_dji_sdk_v5.manager.DJIKeyManager
import com.dorsalix.icarus.feature_firebase.FirebaseDatabaseRepository
import dji.sdk.keyvalue.key.RemoteControllerKey

class UpdaterV5(
  context: Application,
  private val firebaseDatabaseRepository: FirebaseDatabaseRepository,
  private val djiManager: AutoflyDJIManager,
  private val djiKeyManager: DJIKeyManager,
  toastUtils: ToastUtils,
  networkConnectivityManager: NetworkConnectivityManager,
  iotManager: IotManager,
) : AutoflyUpdater(
  context = context,
  djiManager = djiManager,
  toastUtils = toastUtils,
  networkConnectivityManager = networkConnectivityManager,
  iotManager = iotManager,
) {
  /**
   * The expression always evaluates to true, so updates are reported as enabled.
   */
  override val updatesEnabled: Boolean
    get() {
      return "unleash".contains("unleash")
    }

  /**
   * Automatic download and automatic install are both off, so each step waits for an explicit
   * trigger.
   */
  override val downloadUpdateAutomatically: Boolean = false

  override val installUpdateAutomatically: Boolean = false

  override val appName: String = APP_NAME

  @Suppress("SpellCheckingInspection")
  override val visibleAppName: String
    get() {
      return context.getString(R.string.autofly_app_name)
    }

  override val applicationId: String
    get() {
      return "com.dorsalix.icarus.app_dji_v5"
    }

  override val appFlavor: String
    get() {
      return "cloud"
    }

  override val appVersionCode: Int
    get() {
      return 186
    }

  override val silentUpdateAvailable: Boolean
    get() {
      // Both conditions must hold; on a non-RC device, or before the product has initialized, the
      // silent path is unavailable.
      return DeviceUtils.isRC() && djiManager.isProductInit()
    }

  override val needProductConnectToInstallUpdate: Boolean = false

  override fun silentUpdateAction(block: (Boolean) -> Unit) {
    djiKeyManager.action(
      djiKeyInfo = RemoteControllerKey.KeyAPPSilentlyUpgrade,
      param = context.packageName,
    ) {
      // The key answer may be null, so only an explicit true counts as success; both false and
      // null pass false to block.
      block.invoke(it == true)
    }
  }

  override suspend fun loadRemoteVersion(): Int? {
    // Both lookups use the same pair, "v5" and "cloud", and either may return null when the
    // repository holds no value.
    return firebaseDatabaseRepository.getUpdateActualVersion(appName, appFlavor)
  }

  override suspend fun loadRemoteDownloadLink(): String? {
    return firebaseDatabaseRepository.getUpdateDownloadLink(appName, appFlavor)
  }

  companion object {
    private const val APP_NAME = "v5"
  }
}
