package com.dorsalix.icarus.core_sdk_architecture.media

import com.dorsalix.icarus.core_sdk_architecture.media.models.AutoflyMedia
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Runs the new-file filtering in a child job whose failures are ignored, then waits for it.
 */
internal class FilterOnlyNewFilesSafeLaunch<T>(
  private val result: Ref.ObjectRef<List<AutoflyMedia>>,
  private val repository: AutoflyMediaRepository<T>,
  private val files: List<AutoflyMedia>?,
) {

  /**
   * Runs the body as a child job and returns only after it ends, successfully or not.
   */
  suspend fun CoroutineScope.execute() {
    // This handler discards every exception it receives. If the body fails, result keeps the value
    // it had before.
    val coroutineExceptionHandler = CoroutineExceptionHandler { _, _ -> }
    return launch(coroutineExceptionHandler) {
      FilterOnlyNewFilesSafeLaunchBody(result, repository, files).execute()
    }.join()
  }
}
