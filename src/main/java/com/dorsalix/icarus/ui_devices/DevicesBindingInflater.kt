/*
 * Exposes FragmentDevicesBinding.inflate as one stateless function object, usable wherever a
 * (LayoutInflater, ViewGroup?, Boolean) binding factory is expected.
 */
package com.dorsalix.icarus.ui_devices

import android.view.LayoutInflater
import android.view.ViewGroup
import com.dorsalix.icarus.ui_devices.databinding.FragmentDevicesBinding

private object DevicesBindingInflater : (LayoutInflater, ViewGroup?, Boolean) -> FragmentDevicesBinding {
    override fun invoke(inflater: LayoutInflater, container: ViewGroup?, attachToParent: Boolean): FragmentDevicesBinding {
        // The container may be null and attachToParent is passed through unchanged.
        return FragmentDevicesBinding.inflate(inflater, container, attachToParent)
    }
}
