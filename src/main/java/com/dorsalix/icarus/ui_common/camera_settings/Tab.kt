/*
 * Lists three tabs, whose ordinals follow their declaration order.
 */
package com.dorsalix.icarus.ui_common.camera_settings

enum class Tab {
    PHOTO,VIDEO,SETTINGS
}
