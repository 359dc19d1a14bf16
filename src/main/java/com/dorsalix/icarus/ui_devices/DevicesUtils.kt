/*
 * Builds a fixed list of three placeholder devices with localized names, each flagged as a demo.
 */
package com.dorsalix.icarus.ui_devices

import android.content.Context

import com.dorsalix.icarus.core_models.rest.Device

object DevicesUtils {

    /**
     * The Context is used only to resolve the name strings, so the hardcoded ids are the same on
     * every call while the names follow the current locale.
     */
    fun promoDevices(context: Context): List<Device> = listOf(
        Device(
            id = "kjf48fjko322dc",
            name = context.getString(R.string.device_promo_1)
        ).apply { isDemo = true },
        Device(
            id = "lnvl34929md2mc",
            name = context.getString(R.string.device_promo_2)
        ).apply { isDemo = true },
        Device(
            id = "qcme392djcnnc2",
            name = context.getString(R.string.device_promo_3)
        ).apply { isDemo = true },
    )

}
