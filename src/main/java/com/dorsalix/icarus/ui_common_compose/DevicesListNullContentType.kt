package com.dorsalix.icarus.ui_common_compose

// Default content type for device list items: every item has none.
internal object DevicesListNullContentType : (Any?) -> Any? {
    /**
     * Returning null for every item gives all rows one shared content type.
     */
    override fun invoke(item: Any?): Any? {
        return null
    }
}
