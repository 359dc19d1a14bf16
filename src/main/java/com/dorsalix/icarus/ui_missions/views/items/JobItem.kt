/*
 * Renders one job as an expandable FastAdapter row that also implements ISubItem, so it can be
 * nested under another item. bindView writes the job name, total task count and date. It then
 * builds separate completed and in-progress summaries, and their wording and colour depend on
 * which of the two counts are non-zero. A loading spinner is toggled from the cache status and the
 * expand arrow from the task count.
 */
package com.dorsalix.icarus.ui_missions.views.items

import android.view.View
import com.mikepenz.fastadapter.ISubItem
import com.mikepenz.fastadapter.expandable.items.AbstractExpandableItem
import com.dorsalix.icarus.core_common.BindingViewHolder
import com.dorsalix.icarus.core_common.textColor
import com.dorsalix.icarus.core_common.ui.visibleElseGone
import com.dorsalix.icarus.core_models.local.CacheDataStatus
import com.dorsalix.icarus.core_models.local.mission.JobUIWrapper
import com.dorsalix.icarus.ui_missions.R
import com.dorsalix.icarus.ui_missions.databinding.ItemJobBinding

class JobItem(var model: JobUIWrapper) :
    AbstractExpandableItem<JobItem.ViewHolder>(), ISubItem<JobItem.ViewHolder> {

    override val layoutRes = R.layout.item_job

    override val type = R.id.item_job

    override fun getViewHolder(v: View) = ViewHolder(v)

    override fun bindView(holder: ViewHolder, payloads: List<Any>) {
        super.bindView(holder, payloads)
        holder.binding.apply {
            jobName.text = model.jobName
            val context = holder.itemView.context
            tasksCount.text = context.getString(R.string.task_count, model.tasksCount)

            val completedCount = model.completedCount
            val inProgressCount = model.inProgressCount

            // Null and zero are treated alike here. Completed 3 with in-progress 2 gives the
            // prefix form here and the suffix form below. Completed 3 alone gives the standalone
            // completed string, and in-progress 2 alone gives the standalone in-progress string.
            val completedText =
                if (completedCount != null && completedCount != 0) {
                    if (inProgressCount != null && inProgressCount != 0) {
                        context.getString(R.string.job_completed_count_prefix, completedCount)
                    } else {
                        context.getString(R.string.job_completed_count, completedCount)
                    }
                } else {
                    null
                }
            val inProgressText =
                if (inProgressCount != null && inProgressCount != 0) {
                    if (completedText != null) {
                        context.getString(R.string.job_in_progress_count_suffix, inProgressCount)
                    } else {
                        context.getString(R.string.job_in_progress_count, inProgressCount)
                    }
                } else {
                    null
                }
            // A zero or null count gets the neutral colour, although its label is hidden in that
            // case anyway.
            val completedColorRes = if (completedCount != null && completedCount != 0) R.color.autofly_green else R.color.white_80
            val inProgressColorRes = if (inProgressCount != null && inProgressCount != 0) R.color.autofly_blue else R.color.white_80

            tasksCompletedCount.text = completedText
            tasksCompletedCount.textColor(completedColorRes)
            tasksCompletedCount.visibleElseGone(completedText != null)
            tasksInProgressCount.text = inProgressText
            tasksInProgressCount.textColor(inProgressColorRes)
            tasksInProgressCount.visibleElseGone(inProgressText != null)

            progressBar.visibleElseGone(model.dataStatus == CacheDataStatus.CACHED_AND_FETCHING)
            date.text = model.jobDate
            // A job with no tasks shows no expand arrow.
            expandIcon.visibleElseGone(model.tasksCount != 0)
        }
    }

    class ViewHolder(v: View) : BindingViewHolder<ItemJobBinding>(v, ItemJobBinding::bind)
}
