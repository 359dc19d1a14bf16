/*
 * Pages through remote flight tasks, caching each page and collecting its task ids. Afterwards it
 * emits the total count as an event, records the fetch time, invalidates the database against the
 * collected ids and sets result to true.
 */
package com.dorsalix.icarus.core_sdk_architecture

import com.dorsalix.icarus.core_models.local.AutoflyEvent
import kotlin.jvm.internal.Ref

internal suspend fun loadRemoteTasksBody(result: Ref.ObjectRef<Boolean?>, repository: AutoflyFlightTasksRepository) {

    val taskIdsToFetch = mutableListOf<String>()
    var cursorToken: String? = null

    do {
        // The first request passes a null cursor, and each page asks for at most 50 tasks.
        val response = repository.apiInterface.getFlightTasks(cursorToken, 50)
        response?.also {

            val task = it.items

            val ids = task?.map { task -> task.id }

            if (ids != null) {
                taskIdsToFetch.addAll(ids)
            }

            task?.also { sdkTasks -> repository.saveCachedTasks(sdkTasks) }
        }
        // A null response or a missing nextToken ends the loop.
        cursorToken = response?.nextToken

    } while (cursorToken != null)

    repository.eventsManager.provideEvent(AutoflyEvent.TasksListLoaded(taskIdsToFetch.size))
    repository.fetchTimeManager.updateFetchTime("tasks_fetch_timestamp")
    repository.invalidateDb(taskIdsToFetch)
    result.element = true
}
