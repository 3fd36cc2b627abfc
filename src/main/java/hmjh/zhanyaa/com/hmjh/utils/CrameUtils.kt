package hmjh.zhanyaa.com.hmjh.utils

/**
 * Camera helper that the editing screens hold; they call none of its members.
 */
class CrameUtils
