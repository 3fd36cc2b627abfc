/*
 * Lets the user enter a column name and submit it. submitColumn checks the trimmed text and posts
 * it as columnName to CREATECOLUMN, and onResponse closes the screen once any reply arrives.
 */
package hmjh.zhanyaa.com.hmjh.ui.my.columnmanager

import android.os.Bundle
import android.view.View

import hmjh.zhanyaa.com.hmjh.R
import hmjh.zhanyaa.com.hmjh.base.BaseActivity
import hmjh.zhanyaa.com.hmjh.utils.http.HttpUrl
import hmjh.zhanyaa.com.hmjh.utils.http.MyOkHttpUtil
import hmjh.zhanyaa.com.hmjh.utils.http.OkCallBack
import kotlinx.android.synthetic.main.activity_add_column.*

import java.util.LinkedHashMap

/**
 * 添加栏目
 */
class AddColumnActivity : BaseActivity(),OkCallBack.MyCallBack {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_column)
        initView()
    }

    fun initView(){
        button.setOnClickListener(object:View.OnClickListener{
            override fun onClick(p0: View?) {
                submitColumn()
            }
        })
        title_back_iv.setOnClickListener(object:View.OnClickListener{
            override fun onClick(p0: View?) {
                finish()
            }
        })
    }


    /**
     * 提交栏目名称
     */
    fun submitColumn(){
        // A blank or whitespace-only name stops here with a prompt toast, and no request is sent.
        if (et_column_name.text.toString().trim().length==0){
            toast("请输入栏目名称")
            return
        }
        val map=LinkedHashMap<String,String>()
        // The trimmed text is sent, so "  News " goes out as "News".
        map["columnName"] = et_column_name.text.toString().trim()
        MyOkHttpUtil(this).doPost(HttpUrl.CREATECOLUMN, map, this)
    }

    override fun onResponse(json: String, url: String) {
        // The activity finishes on every reply, without reading json or url.
        finish()
    }

}
