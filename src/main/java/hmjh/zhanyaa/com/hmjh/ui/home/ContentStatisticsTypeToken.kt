/*
 * Captures BaseModel<List<ContentStatisticsModel>> at runtime so Gson can parse that generic
 * response body.
 */
package hmjh.zhanyaa.com.hmjh.ui.home

import com.google.gson.reflect.TypeToken

import hmjh.zhanyaa.com.hmjh.model.BaseModel
import hmjh.zhanyaa.com.hmjh.model.ContentStatisticsModel

internal class ContentStatisticsTypeToken : TypeToken<BaseModel<List<ContentStatisticsModel>>>()
