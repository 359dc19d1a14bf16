/*
 * Maps each TaskOption to a localized label from string resources; because the when has no else
 * branch, adding an enum value fails to compile until a label is added here.
 */
package com.dorsalix.icarus.ui_missions.models

import android.content.Context
import com.dorsalix.icarus.ui_missions.R

fun TaskOption.visibleName(context: Context): String = when (this) {
    TaskOption.ASSIGN -> context.getString(R.string.assign_me_to_task)
    TaskOption.UNASSIGN -> context.getString(R.string.un_assign_task)
    TaskOption.MARK_COMPLETED -> context.getString(R.string.mark_completed)
    TaskOption.MARK_IN_PROGRESS -> context.getString(R.string.mark_in_progress)
    TaskOption.MARK_FAILED -> context.getString(R.string.mark_failed)
}
