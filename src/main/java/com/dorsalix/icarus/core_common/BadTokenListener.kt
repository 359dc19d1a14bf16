/*
 * Single-method callback that receives a Toast and can be passed as a lambda.
 */
package com.dorsalix.icarus.core_common

import android.widget.Toast

fun interface BadTokenListener {
    fun onBadTokenCaught(toast: Toast)
}
