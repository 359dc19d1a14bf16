/*
 * Lets Room store a TaskPropertiesBlade column by giving BaseConverter the full type captured by a
 * TypeToken.
 */
package com.dorsalix.icarus.core_database.converters

import com.google.gson.reflect.TypeToken
import com.dorsalix.icarus.core_models.rest.TaskPropertiesBlade

class TaskPropertiesBladeConverter : BaseConverter<TaskPropertiesBlade>(object : TypeToken<TaskPropertiesBlade>() {}.type)
