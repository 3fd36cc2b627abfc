/*
 * Holds the generic list type so Gson can deserialize lists of departments.
 */
package hmjh.zhanyaa.com.hmjh.ui.my.publicOpinion

import com.google.gson.reflect.TypeToken

import hmjh.zhanyaa.com.hmjh.model.ChangeDepartmentModel

class ChangeDepartmentListType : TypeToken<List<ChangeDepartmentModel>>() {


}
