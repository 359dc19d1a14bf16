/*
 * Lets Room store a TemplateFolderDTO column by giving BaseConverter the full type captured by a
 * TypeToken.
 */
package com.dorsalix.icarus.core_database.converters

import com.google.gson.reflect.TypeToken
import com.dorsalix.icarus.core_models.rest.TemplateFolderDTO

class MissionTemplateFolderConverter : BaseConverter<TemplateFolderDTO>(object : TypeToken<TemplateFolderDTO>() {}.type)
