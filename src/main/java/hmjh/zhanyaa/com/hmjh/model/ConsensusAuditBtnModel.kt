/*
 * Holds one Int flag for each work-order action button, and each flag defaults to 0 when not
 * passed.
 */
package hmjh.zhanyaa.com.hmjh.model

/**
 * Unlike ChoiceTopModel and ChooseRightModel, it extends no BaseModel.
 */
data class ConsensusAuditBtnModel(var btnFinish: Int = 0,//申请
                                  var btnHandle: Int = 0,//工单处理完成
                                  var btnHandover: Int = 0,//工单移交
                                  var btnReply: Int = 0,//工单回复
                                  var btnReport: Int = 0,//工单上报
                                  var btnReturn: Int = 0,//工单返回
                                  var isShowYanpan: Int = 0)//专家研判按钮
