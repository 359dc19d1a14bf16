/*
 * Works out which runtime permissions the app needs on the running Android version, keeps those
 * the manifest declares and the user has not granted, and publishes that list through a StateFlow.
 * getRequiredPermissions picks the set by API level. isDeclared filters it against the package's
 * requested permissions, which are read once and cached. isGranted checks each one with
 * ContextCompat. checkAndRequestPermissions, which onRequestPermissionResult also calls,
 * recomputes the list and pushes it to missingPermissionsFlow, so collectors see no update until
 * one of them runs. Separate properties answer narrower questions about overlays, location, camera
 * Wi-Fi and storage.
 */
package com.dorsalix.icarus.core_common

import android.Manifest
import android.app.Application
import android.content.pm.PackageManager
import android.os.Build
import android.os.Environment
import android.provider.Settings
import androidx.core.content.ContextCompat
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import timber.log.Timber

class PermissionsManager(private val application: Application) : BaseManager() {

    companion object {
        private const val TAG = "PermissionsManager"

        val DANGEROUS_PERMISSIONS_BASE = arrayOf(
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.RECORD_AUDIO,
        )
        private val PHONE_STATE_PERMISSION = arrayOf(Manifest.permission.READ_PHONE_STATE)

        val storagePermissions = arrayOf(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
        )

        val BLUETOOTH_PERMISSIONS_API_30 = arrayOf(
            Manifest.permission.BLUETOOTH,
            Manifest.permission.BLUETOOTH_ADMIN
        )

        val BLUETOOTH_PERMISSIONS_API_31 = arrayOf(
            Manifest.permission.BLUETOOTH_CONNECT
        )

        val MEDIA_STORAGE_PERMISSIONS = arrayOf(
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
        )

        val NOTIFICATION_PERMISSION_API_33 = arrayOf(
            Manifest.permission.POST_NOTIFICATIONS
        )
        val WIFI_PERMISSIONS_API_33 = arrayOf(
            Manifest.permission.NEARBY_WIFI_DEVICES
        )
    }

    /**
     * Holds the last list published by checkAndRequestPermissions; it starts empty, so before the
     * first check it reports nothing missing.
     */
    private val _missingPermissions = MutableStateFlow<List<String>>(emptyList())
    val missingPermissionsFlow: StateFlow<List<String>> = _missingPermissions.asStateFlow()
    
    /**
     * Recomputed on every read, unlike the flow, and each read logs every missing permission
     * again.
     */
    val missingPermissionsList: List<String>
        get() = getRequiredPermissions().filter { isDeclared(it) }.filterNot { isGranted(it) }
            .also { missing ->
                missing.forEach { Timber.d("Permission not granted: $it") }
            }

    /**
     * Read from the package manager once, on first use. If the lookup fails or returns no
     * permissions the set is empty, and isDeclared then treats every permission as declared.
     * Required permissions missing from the manifest are only logged here.
     */
    private val declaredPermissions: Set<String> by lazy {
        val declared = runCatching {
            application.packageManager
                .getPackageInfo(application.packageName, PackageManager.GET_PERMISSIONS)
                .requestedPermissions?.toSet()
        }.getOrNull() ?: emptySet()
        val requiredPermissions = getRequiredPermissions()
        val notDeclaredRequired = requiredPermissions.filter { it !in declared }
        Timber.tag(TAG)
            .d("Not declared, never requested: ${notDeclaredRequired.joinToString()}")
        declared
    }

    private fun getRequiredPermissions(): Array<String> {
        return when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> // 33
                 DANGEROUS_PERMISSIONS_BASE +
                     BLUETOOTH_PERMISSIONS_API_31 +
                     WIFI_PERMISSIONS_API_33 +
                     NOTIFICATION_PERMISSION_API_33

            // Covers API 31 and 32 only, since 33 and up is taken by the branch above; on API 32
            // this gives 3 base + phone state + BLUETOOTH_CONNECT + 2 storage = 7 permissions.
            Build.VERSION.SDK_INT > Build.VERSION_CODES.R -> // 30
                DANGEROUS_PERMISSIONS_BASE +
                        PHONE_STATE_PERMISSION +
                        BLUETOOTH_PERMISSIONS_API_31 +
                        storagePermissions

            else ->
                DANGEROUS_PERMISSIONS_BASE +
                        PHONE_STATE_PERMISSION +
                        BLUETOOTH_PERMISSIONS_API_30 +
                        storagePermissions
        }
    }

    private fun isDeclared(permission: String): Boolean {
        return declaredPermissions.isEmpty() || permission in declaredPermissions
    }

    fun isPermissionsGranted(): Boolean = missingPermissionsList.isEmpty()

    val displayPermissionGranted: Boolean
        get() = Settings.canDrawOverlays(application)

    val locationPermissionsGranted: Boolean
        get() = isGranted(Manifest.permission.ACCESS_FINE_LOCATION) ||
                isGranted(Manifest.permission.ACCESS_COARSE_LOCATION)

    val cameraWifiPermissionsGranted: Boolean
        get() {
            val locationGranted = isGranted(Manifest.permission.ACCESS_FINE_LOCATION)
            // Below API 33 the Wi-Fi permission does not exist, and an undeclared one can never be
            // granted, so both cases count as satisfied rather than blocking.
            val nearbyGranted = when {
                Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU -> true
                !isDeclared(Manifest.permission.NEARBY_WIFI_DEVICES) -> true
                else -> isGranted(Manifest.permission.NEARBY_WIFI_DEVICES)
            }
            return locationGranted && nearbyGranted
        }

    val cameraWifiPermissionsToRequest: Array<String>
        get() = buildList {
            // Coarse is requested together with fine whenever fine is missing. Example: on API 33
            // with fine denied and the Wi-Fi permission declared but denied, the result is
            // [COARSE, FINE, NEARBY_WIFI_DEVICES].
            if (!isGranted(Manifest.permission.ACCESS_FINE_LOCATION)) {
                add(Manifest.permission.ACCESS_COARSE_LOCATION)
                add(Manifest.permission.ACCESS_FINE_LOCATION)
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                isDeclared(Manifest.permission.NEARBY_WIFI_DEVICES) &&
                !isGranted(Manifest.permission.NEARBY_WIFI_DEVICES)
            ) {
                add(Manifest.permission.NEARBY_WIFI_DEVICES)
            }
        }.distinct().toTypedArray()

    fun shouldAskForStoragePermission(): Boolean {
        // From API 30 this checks for all-files access instead of the two legacy storage
        // permissions.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            !Environment.isExternalStorageManager()
        } else {
            MEDIA_STORAGE_PERMISSIONS.map { isGranted(it) }.any { !it }
        }
    }

    /**
     * Returns both media permissions if either is missing, whatever the API level.
     */
    val missingMediaPermissions: Array<String>
        get() = if (MEDIA_STORAGE_PERMISSIONS.map { isGranted(it) }.any { !it })
            MEDIA_STORAGE_PERMISSIONS
        else
            emptyArray<String>()

    fun checkAndRequestPermissions() {
        val missing = missingPermissionsList.toList()
        Timber.tag(TAG).d("Checking permissions. Missing: ${missing.joinToString()}")
        // StateFlow skips a value equal to the current one, so collectors are notified only when
        // the missing list actually changes.
        _missingPermissions.value = missing
    }

    fun onRequestPermissionResult() {
        checkAndRequestPermissions()
    }

    /**
     * Any exception while checking is logged and counted as not granted, so callers ask again
     * rather than crash.
     */
    private fun isGranted(permission: String): Boolean {
        return try {
            ContextCompat.checkSelfPermission(application, permission) == PackageManager.PERMISSION_GRANTED
        } catch (e: Exception) {
            Timber.tag(TAG).e(e, "Error checking permission: $permission")
            false
        }
    }
}
