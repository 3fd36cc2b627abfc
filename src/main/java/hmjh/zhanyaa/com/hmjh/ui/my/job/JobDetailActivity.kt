/*
 * Shows one job's details, loaded from the server by the id passed in the launching intent.
 * onCreate runs initView first, which sets the title, wires the back icon and gives both tag
 * RecyclerViews horizontal layout managers. It then runs getData, which posts the job id.
 * onResponse later parses the JSON into model, fills the text fields, and attaches a new
 * JobTagAdapter to each tag list with its computed strings.
 */
package hmjh.zhanyaa.com.hmjh.ui.my.job

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.Gson

import hmjh.zhanyaa.com.hmjh.R
import hmjh.zhanyaa.com.hmjh.adapter.JobTagAdapter
import hmjh.zhanyaa.com.hmjh.base.BaseActivity
import hmjh.zhanyaa.com.hmjh.model.JobDetailModel
import hmjh.zhanyaa.com.hmjh.model.LabelList
import hmjh.zhanyaa.com.hmjh.utils.AndroidBug5497Workaround
import hmjh.zhanyaa.com.hmjh.utils.http.HttpUrl
import hmjh.zhanyaa.com.hmjh.utils.http.MyOkHttpUtil
import hmjh.zhanyaa.com.hmjh.utils.http.OkCallBackJob

class JobDetailActivity : BaseActivity(),View.OnClickListener,OkCallBackJob.MyCallBack{

    /**
     * Stays null until a response for the job detail URL has been parsed.
     */
    var model:JobDetailModel?=null

    /**
     * Binds each label's tagName into classTv, with a fixed blue text colour and blue tag
     * background.
     */
    var adapterTag: BaseQuickAdapter<LabelList, BaseViewHolder> = object : BaseQuickAdapter<LabelList,BaseViewHolder>(R.layout.tag_item_middle) {
        override fun convert(helper: BaseViewHolder, item: LabelList) {
            val name = helper.getView<TextView>(R.id.classTv)
            name.text = item.tagName
            name.setTextColor(Color.parseColor("#409EFF"))
            name.setBackgroundResource(R.drawable.tag_blue)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_job_detail)
        initView()
        // Runs after initView, so both RecyclerViews already have layout managers when the
        // response attaches adapters.
        getData()
    }

    /**
     * 联网获取数据
     */
    private fun getData() {
        val params: MutableMap<String, String?> = mutableMapOf()
        // An intent without "contentId" falls back to 0, so the request is sent with jobId "0".
        params["jobId"] = intent.getIntExtra("contentId", 0).toString()
        MyOkHttpUtil(this).doPostJob(HttpUrl.GETJOBDETAIL, params, this)
    }

    @SuppressLint("SetTextI18n")
    override fun onResponse(json: String, url: String) {
        // Only responses whose URL contains the job detail path are handled; any other response is
        // ignored.
        if(url.contains(HttpUrl.GETJOBDETAIL)){
            model = Gson().fromJson(json, JobDetailModel::class.java)
            // Each !! requires the parsed model and its data to be non-null; a null value throws
            // NullPointerException.
            findViewById<TextView>(R.id.tvName).text = model!!.data!!.jobName
            findViewById<TextView>(R.id.tvDate).text = model!!.data!!.salary
            findViewById<TextView>(R.id.tvArea).text = model!!.data!!.company
            // The email row is shown only for a non-null, non-empty email; otherwise it is set to
            // GONE so it takes no space.
            if(null != model!!.data!!.email && model!!.data!!.email!!.isNotEmpty()){
                findViewById<TextView>(R.id.tvemail).text = model!!.data!!.email
                findViewById<TextView>(R.id.tvemail).visibility = View.VISIBLE
            }else{
                findViewById<TextView>(R.id.tvemail).visibility = View.GONE
            }
            findViewById<TextView>(R.id.tvTelephoe).text = model!!.data!!.linkMan + "  " +model!!.data!!.phone
            findViewById<TextView>(R.id.tvAdress).text = model!!.data!!.address
            findViewById<TextView>(R.id.jobDetail).text = model!!.data!!.jobDescription
            // 福利待遇标签
            val adapterTag = JobTagAdapter()
            val rclEevent = findViewById<RecyclerView>(R.id.tagRecyclerView)
            rclEevent.adapter = adapterTag
            val tags: MutableList<String> = mutableListOf()
            if (null != model!!.data!!.welfare && model!!.data!!.welfare!!.isNotEmpty()) {
                // Welfare arrives as one comma-separated string. Empty pieces are dropped, so
                // "a,,b," yields the tags "a" and "b".
                val remainTag = model!!.data!!.welfare!!.split(",")
                for (i in remainTag.indices) {
                    if (remainTag[i].isNotEmpty()) {
                        tags.add(remainTag[i])
                    }
                }
            }
            adapterTag.setNewData(tags)
            // 最顶上的小标签：学历、经验、年龄、性别、招聘人数
            val adapterTag1 = JobTagAdapter()
            val rclEevent1 = findViewById<RecyclerView>(R.id.tagRecyclerView2)
            rclEevent1.adapter = adapterTag1
            val tags1: MutableList<String> = mutableListOf()
            // Top tags are added in a fixed order: education, experience, age, sex and number of
            // hires. Each is added only when non-empty, and the value "不限" is replaced with
            // wording that names the field.
            if(null != model!!.data!!.edu && model!!.data!!.edu!!.isNotEmpty()){
                if(model!!.data!!.edu == "不限"){
                    tags1.add("不限学历")
                }else{
                    tags1.add(model!!.data!!.edu!!)
                }
            }
            if(null != model!!.data!!.jobExperience && model!!.data!!.jobExperience!!.isNotEmpty()){
                tags1.add(model!!.data!!.jobExperience!!)
            }
            if(null != model!!.data!!.age && model!!.data!!.age!!.isNotEmpty()){
                if(model!!.data!!.age == "不限"){
                    tags1.add("不限年龄")
                }else{
                    // Age gets a "岁" suffix, so "18-35" is shown as "18-35岁".
                    tags1.add(model!!.data!!.age!! + "岁")
                }
            }
            if(null != model!!.data!!.sex && model!!.data!!.sex!!.isNotEmpty()){
                if(model!!.data!!.sex == "不限"){
                    tags1.add("不限性别")
                }else{
                    tags1.add(model!!.data!!.sex!!)
                }
            }
            if(null != model!!.data!!.inviteNum && model!!.data!!.inviteNum!!.isNotEmpty()){
                tags1.add(model!!.data!!.inviteNum!!)
            }
            adapterTag1.setNewData(tags1)
        }
    }

    // 初始化界面
    private fun initView() {
        findViewById<TextView>(R.id.common_title_tv).text = "岗位详情"
        val common_title_back_iv = findViewById<ImageView>(R.id.common_title_back_iv);
        common_title_back_iv.setOnClickListener(this)
        AndroidBug5497Workaround.assistActivity(this)

        // 福利待遇标签列表
        val layoutManager = LinearLayoutManager(this)
        //设置为水平布局
        layoutManager.orientation = LinearLayoutManager.HORIZONTAL
        // Both tag lists scroll horizontally; the adapters are attached later in onResponse.
        var rclEevent = findViewById<RecyclerView>(R.id.tagRecyclerView)
        rclEevent.layoutManager = layoutManager
        // --------------------------------------------------
        // 第二个标签列表
        val layoutManager1 = LinearLayoutManager(this)
        //设置为水平布局
        layoutManager1.orientation = LinearLayoutManager.HORIZONTAL
        var rclEevent1 = findViewById<RecyclerView>(R.id.tagRecyclerView2)
        rclEevent1.layoutManager = layoutManager1
    }

    // 按钮点击事件
    override fun onClick(v: View) {
        // The back icon is the only view registered with this listener; tapping it closes the
        // screen.
        when (v.id) {
            R.id.common_title_back_iv -> { finish() }
        }
    }
}
