/*
 * Captures BaseModel<List<ContentBaseInfoModel>> at runtime so Gson can parse that generic
 * response.
 */
package hmjh.zhanyaa.com.hmjh.ui.home

import com.google.gson.reflect.TypeToken

import hmjh.zhanyaa.com.hmjh.model.BaseModel
import hmjh.zhanyaa.com.hmjh.model.ContentBaseInfoModel

internal class ContentBaseInfoTypeToken : TypeToken<BaseModel<List<ContentBaseInfoModel>>>()
