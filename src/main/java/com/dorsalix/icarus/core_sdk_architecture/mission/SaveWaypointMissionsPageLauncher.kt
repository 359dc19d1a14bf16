/*
 * Writes one fetched page of missions to the local database from a coroutine launched in the
 * caller's scope, and suspends until that job ends. It first deletes stored waypoint missions
 * whose created timestamps lie between the page's oldest and newest, passing along the page's ids.
 * It then saves the page through SaveMissionsBody. Each step runs in its own supervisorScope and
 * is joined, so the delete finishes before the save begins, and every launch carries a
 * SaveMissionsExceptionHandler.
 */
package com.dorsalix.icarus.core_sdk_architecture.mission

import com.dorsalix.icarus.core_common.DateUtil
import com.dorsalix.icarus.core_models.rest.Mission
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope
import timber.log.Timber

internal class SaveWaypointMissionsPageLauncher(
  private val missions: List<Mission>?,
  private val isMoreData: Boolean,
  private val repository: AutoflyMissionsRepository,
) {

  suspend operator fun invoke(
    scope: CoroutineScope
  ) {
    scope.launch(SaveMissionsExceptionHandler(CoroutineExceptionHandler)) {
      Timber.tag(AutoflyMissionsRepository.TAG)
        .d("saveWaypointMissionsPage: start ${missions?.size ?: 0}")

      // A null or empty page ends the job here, so nothing is deleted or saved.
      val page = missions?.takeIf {
        it.isNotEmpty()
      } ?: return@launch

      // More data available after this page.
      val missionMinCreatedTimestamp: Long? = if (isMoreData) {
        page.minOfOrNull(Mission::createdTimestamp)
      } else {
        // On the last page the lower bound becomes 0, so the delete range stretches back to the
        // start; for example, a page created between 500 and 900 with isMoreData false passes
        // 0..900.
        0L
      }
      val missionMaxCreatedTimestamp: Long? = page.maxOfOrNull(Mission::createdTimestamp)
      
      Timber.tag(AutoflyMissionsRepository.TAG)
        .d(
          "saveWaypointMissionsPage: " +
            "Oldest mission created at: ${
              missionMinCreatedTimestamp.let {
                DateUtil.dateFormattedDebug(it)
              }
            }, " +
            "newest mission created at: ${
              missionMaxCreatedTimestamp.let {
                DateUtil.dateFormattedDebug(it)
              }
            }"
        )

      // First drop the overlapping waypoint missions if necessary
      if (missionMinCreatedTimestamp != null && missionMaxCreatedTimestamp != null) {
        supervisorScope {
          launch(SaveMissionsExceptionHandler(CoroutineExceptionHandler)) {
            val deletedCount = repository.missionsDbUseCase.deleteWaypointMissionsInRange(
              missionMinCreatedTimestamp.toDouble(),
              missionMaxCreatedTimestamp.toDouble(),
              page.map(Mission::id)
            )
            Timber.tag(AutoflyMissionsRepository.TAG)
              .d("saveWaypointMissionsPage: Deleted old waypoint missions in range: $deletedCount")
          }.join()
        }
      }

      // Now save the page itself
      supervisorScope {
        // This launch starts only after the delete job above has been joined, so the page is
        // written last.
        launch(SaveMissionsExceptionHandler(CoroutineExceptionHandler)) {
          SaveMissionsBody(repository, page)(this)
        }.join()
      }
    }.join()
  }

}
