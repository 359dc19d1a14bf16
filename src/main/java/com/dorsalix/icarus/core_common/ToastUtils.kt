/*
 * Shows short toasts from any thread. Each showToast call launches a coroutine on a lazily created
 * main-dispatcher scope. That coroutine takes the text, or resolves the string resource, and
 * passes it to displayToast. displayToast builds the toast with ToastCompat and attaches a
 * bad-token listener. It also catches exceptions while building and showing the toast, and logs
 * them through Timber instead of letting them propagate.
 */
package com.dorsalix.icarus.core_common

import android.content.Context
import android.widget.Toast
import androidx.annotation.StringRes
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import timber.log.Timber

class ToastUtils(val context: Context) {

    companion object {
        const val TAG = "ToastUtils"
    }

    private val mainThreadScope by lazy { CoroutineScope(Job() + Dispatchers.Main) }

    private fun displayToast(msg: String) {
        try {
            ToastCompat.makeText(context, msg, Toast.LENGTH_SHORT)
                .setBadTokenListener { Timber.tag(TAG).w("BadTokenException on ToastUtils") }
                .show()
        } catch (e: Exception) {
            Timber.tag(TAG).e("Error showing toast in ToastUtils: $e")
        }
    }

    fun showToast(string: String?) {
        if (string.isNullOrEmpty()) { // Nothing to show for null or empty text
            return
        }
        mainThreadScope.launch(Dispatchers.Main) {
            displayToast(string!!)
        }
    }

    fun showToast(@StringRes stringRes: Int) {
        mainThreadScope.launch(Dispatchers.Main) {
            displayToast(context.getString(stringRes))
        }
    }
}
