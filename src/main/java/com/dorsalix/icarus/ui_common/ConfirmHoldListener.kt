/*
 * Receives hold events: onHoldStart on each press, onConfirmed after a full hold.
 */
package com.dorsalix.icarus.ui_common

interface ConfirmHoldListener {
  fun onHoldStart()
  fun onConfirmed()
}
