/*
 * Base activity that gives every subclass shared back-press handling, Wi-Fi signal and media-mount
 * broadcast receivers, and a sensors lifecycle observer. Back callbacks are registered in onCreate
 * and removed in onDestroy, or earlier when the view model signals a closing double press.
 * Receivers are registered only while the permissions manager reports nothing missing. This is
 * checked both in onStart and whenever the missing-permissions flow emits while resumed. onStop
 * unregisters the receivers, so each start can register them again.
 */
package com.dorsalix.icarus.core_common

import android.content.Intent
import android.content.IntentFilter
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Bundle
import android.window.OnBackInvokedCallback
import android.window.OnBackInvokedDispatcher
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.dorsalix.icarus.core_common.app_events.AutoflyEventsManager
import com.dorsalix.icarus.core_models.local.AutoflyEvent
import java.lang.ref.WeakReference
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.java.KoinJavaComponent

abstract class BaseActivity: AppCompatActivity() {

    private val viewModel: BaseActivityViewModel by viewModel()

    private var onBackPressedCallback: OnBackPressedCallback? = null
    private var onBackInvolvedCallback: OnBackInvokedCallback? = null
    private val eventsManager: AutoflyEventsManager by KoinJavaComponent.inject(AutoflyEventsManager::class.java)

    /**
     * Subclasses override this to false to skip back handling entirely. unregisterBackCallbacks
     * reads the same flag, so it then does nothing.
     */
    open val needRegisterBackCallback = true

    protected val permissionsManager: PermissionsManager by inject()
    protected val sensorsViewModel: SensorsViewModel by viewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        lifecycle.addObserver(sensorsViewModel.lifecycleObserver)

        viewModel.doubleBackPressShowToast.observe(this) {
            showToast(getString(R.string.press_again_to_exit))
        }
        // The callbacks are removed before finish so the closing back press is no longer
        // intercepted while the activity finishes.
        viewModel.doubleBackPressClose.observe(this) {
            unregisterBackCallbacks()
            finish()
        }
        registerBackCallbacks()

        lifecycleScope.launch {
            // Collection restarts on each resume and is cancelled on pause. catch swallows flow
            // errors, which ends collection quietly instead of crashing the activity.
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                permissionsManager.missingPermissionsFlow
                    .catch { }
                    .collect {
                        // Only an empty missing list, meaning every permission is granted,
                        // triggers registration. Repeated emissions are harmless because both
                        // register functions return early once their receiver is set.
                        if (it.isEmpty()) {
                            registerWifiReceiver()
                            registerSDReceiver()
                        }
                    }
            }
        }
    }

    override fun onDestroy() {
        lifecycle.removeObserver(sensorsViewModel.lifecycleObserver)
        unregisterBackCallbacks()
        super.onDestroy()
    }

    override fun onStart() {
        super.onStart()
        // This synchronous check covers the case where permissions are already granted before the
        // flow emits anything.
        if (permissionsManager.missingPermissionsList.isEmpty()) {
            registerWifiReceiver()
            registerSDReceiver()
        }
    }

    override fun onStop() {
        super.onStop()
        // A Wi-Fi receiver is only ever created below API 31, so it only needs removing there.
        // runCatching ignores a failed unregister, and the field is cleared either way so the next
        // start registers a fresh receiver.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            wifiReceiver?.let {
                runCatching {
                    unregisterReceiver(it)
                }
                wifiReceiver = null
            }
        }
        sdReceiver?.let {
            runCatching {
                unregisterReceiver(it)
            }
            sdReceiver = null
        }
    }

    override fun onResume() {
        super.onResume()
        permissionsManager.checkAndRequestPermissions()
    }

    fun updateWifiStrength() {
        sensorsViewModel.updateWifiStrength()
    }

    fun onSDCardMountEvent() {
        eventsManager.provideEvent(AutoflyEvent.SDCardMountEvent)
    }

    private fun registerBackCallbacks() {
        if (needRegisterBackCallback) {
            // API 33 and later use OnBackInvokedDispatcher. Older versions use
            // OnBackPressedDispatcher, with the callback bound to this activity's lifecycle.
            if (android.os.Build.VERSION.SDK_INT >= 33) {
                onBackInvolvedCallback = OnBackInvokedCallback {
                    // A subclass returning true consumes the press. Otherwise, at the start
                    // destination the view model decides between the exit toast and closing, and
                    // anywhere else navigation pops one entry.
                    if (!handleBackPress()) {
                        if (isStartDestination()) viewModel.handleBackPress()
                        else navigationPopBackStack()
                    }
                }
                onBackInvokedDispatcher.registerOnBackInvokedCallback(
                    OnBackInvokedDispatcher.PRIORITY_DEFAULT,
                    onBackInvolvedCallback!!
                )
            } else {

                onBackPressedCallback = object : OnBackPressedCallback(true) {
                    override fun handleOnBackPressed() {
                        if (!handleBackPress()) {
                            if (isStartDestination()) viewModel.handleBackPress()
                            else navigationPopBackStack()
                        }
                    }
                }
                onBackPressedDispatcher.addCallback(this, onBackPressedCallback!!)
            }
        }
    }

    private fun unregisterBackCallbacks() {
        if (needRegisterBackCallback) {
            if (android.os.Build.VERSION.SDK_INT >= 33) {
                onBackInvolvedCallback?.let {
                    onBackInvokedDispatcher.unregisterOnBackInvokedCallback(it)
                }
                onBackInvolvedCallback = null
            } else {
                onBackPressedCallback?.let {
                    // The pre-33 callback is disabled rather than removed. Because it was added
                    // with this activity as its lifecycle owner, the dispatcher drops it on
                    // destroy.
                    it.isEnabled = false
                }
                onBackPressedCallback = null
            }
        }
    }

    private var wifiReceiver: WifiReceiver? = null
    private var sdReceiver: SDReceiver? = null

    internal fun registerWifiReceiver() {
        if (wifiReceiver != null) return
        runCatching {
            // On API 31 and later nothing is registered, and wifiReceiver stays null.
            if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                WifiReceiver(WeakReference(this)).also { receiver ->
                    wifiReceiver = receiver
                    registerReceiver(receiver, IntentFilter(WifiManager.RSSI_CHANGED_ACTION))
                }
            }
        }
    }

    internal fun registerSDReceiver() {
        if (sdReceiver != null) return
        runCatching {
            sdReceiver = SDReceiver(WeakReference(this))
            val filter = IntentFilter().also {
                it.addAction(Intent.ACTION_MEDIA_UNMOUNTED)
                it.addAction(Intent.ACTION_MEDIA_MOUNTED)
                // Media mount broadcasts carry a file URI, so without this scheme the filter would
                // not match them.
                it.addDataScheme("file")
            }
            registerReceiver(sdReceiver, filter)
        }
    }

    fun showToast(toastMsg: String) {
        // Toasts are skipped once the activity is finishing, for example right after a
        // double-press close.
        if (!isFinishing) viewModel.showToast(toastMsg)
    }

    fun showToast(toastMsg: Int) {
        if (!isFinishing) {
            viewModel.showToast(toastMsg)
        }
    }

    /**
     * The default false lets the base navigation logic run. Subclasses return true to consume the
     * press themselves.
     */
    open fun handleBackPress(): Boolean = false
    abstract fun isStartDestination(): Boolean
    /**
     * Both back callbacks ignore this return value.
     */
    abstract fun navigationPopBackStack(): Boolean

}
