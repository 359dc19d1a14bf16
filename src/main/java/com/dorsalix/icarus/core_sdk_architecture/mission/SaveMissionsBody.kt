/*
 * Saves a given list of missions through the repository's missions database use case and logs a
 * debug line once the suspending save returns.
 */
package com.dorsalix.icarus.core_sdk_architecture.mission

import com.dorsalix.icarus.core_models.rest.Mission
import kotlinx.coroutines.CoroutineScope
import timber.log.Timber

internal class SaveMissionsBody(
  private val repository: AutoflyMissionsRepository,
  private val missions: List<Mission>,
) {

  suspend operator fun invoke(
    scope: CoroutineScope
  ) {
    repository.missionsDbUseCase.saveMissions(missions)
    Timber.tag(AutoflyMissionsRepository.TAG).d("saveWaypointMissionsPage: Saved missions")
  }

}
