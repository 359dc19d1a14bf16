/*
 * No-op exception callback that discards every Throwable passed to it.
 */
package com.dorsalix.icarus.core_common

object IgnoreException : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) = Unit
}
