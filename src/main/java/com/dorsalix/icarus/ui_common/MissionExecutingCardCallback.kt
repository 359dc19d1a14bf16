/*
 * Interface that reports each card click as one MissionExecutingCardEvent.
 */
package com.dorsalix.icarus.ui_common

interface MissionExecutingCardCallback {

    fun onClick(event: MissionExecutingCardEvent)
}
