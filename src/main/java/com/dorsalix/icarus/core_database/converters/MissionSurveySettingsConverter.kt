/*
 * Lets Room store a MissionSurveySettingsDTO column by giving BaseConverter the full type captured
 * by a TypeToken.
 */
package com.dorsalix.icarus.core_database.converters

import com.google.gson.reflect.TypeToken
import com.dorsalix.icarus.core_models.rest.MissionSurveySettingsDTO

class MissionSurveySettingsConverter : BaseConverter<MissionSurveySettingsDTO>(object : TypeToken<MissionSurveySettingsDTO>() {}.type)
