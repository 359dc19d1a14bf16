/*
 * Turns a per-item content-type lambda into a lookup by index into items.
 */
package com.dorsalix.icarus.ui_common_compose

internal class DevicesListContentTypeAt<T : Any>(
    private val contentType: (item: T) -> Any?,
    private val items: List<T>,
) :
    (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
