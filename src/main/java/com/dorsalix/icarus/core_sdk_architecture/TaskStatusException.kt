package com.dorsalix.icarus.core_sdk_architecture

/**
 * A task status change that was refused because of the task's current state; changeTaskStatus
 * shows the matching message for each subtype.
 */
open class TaskStatusException(message: String? = null) : Exception(message)

class TaskStartingException(message: String? = null) : TaskStatusException(message)

class TaskProcessingException(message: String? = null) : TaskStatusException(message)

class TaskCompletedException(message: String? = null) : TaskStatusException(message)

class TaskSkippedException(message: String? = null) : TaskStatusException(message)
