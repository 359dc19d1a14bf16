/*
 * Turns a per-item key lambda into a key lookup by index into items.
 */
package com.dorsalix.icarus.ui_common_compose

internal class DevicesListKeyAt<T : Any>(
    private val key: (item: T) -> Any,
    private val items: List<T>,
) :
    (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
