package hmjh.zhanyaa.com.hmjh.adapter

/**
 * 自定义接口回调
 */
interface AdapterOnClickListener {
    /**
     * 点击确定按钮回调
     */
    fun onClickSure(position :Int)
}
