package hmjh.zhanyaa.com.hmjh.model

/**
btnShowAppend 是否显示工单详情底部的 追加工单
btnHandle  处理
btnReturn  返回上一环节
btnReply  回复
btnHandover 移交
btnReport 上报

btnHandleFinishSend  处理完成按钮  发送
btnHandleFinishReply  处理完成按钮  回复
btnHandleFinishHandle  处理完成按钮  处理按钮

btnScore   游客专家评分
btnFinish  申请按钮
 */
data class ConsensusAuditBtnModel1(var btnFinish: Int = 0,
                                   var btnHandleFinishSend: Int = 0,
                                   var btnHandleFinishReply: Int = 0,
                                   var btnHandleFinishHandle: Int = 0,
                                   var btnScore: Int = 0,
                                   var btnShowAppend: Int = 0,
                                   var btnHandle: Int = 0,
                                   var btnReturn: Int = 0,
                                   var btnReply: Int = 0,
                                   var btnHandover: Int = 0,
                                   var btnReport: Int = 0)
