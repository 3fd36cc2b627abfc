package hmjh.zhanyaa.com.hmjh.model

/**
 * A recorded video: tag "take_vedio", the file and its cover image.
 */
class TakeVedioEvent(var tag: String = "", var fileUrl: String = "", var imgurl: String = "")
