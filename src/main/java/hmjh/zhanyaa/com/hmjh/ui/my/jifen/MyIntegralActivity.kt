/*
 * Loads the user's score summary with one parameterless post on create and fills in the total
 * score, today's gained score and two description sections. A section whose description is null or
 * empty is hidden. The total is kept as a string in score so that tapping the record entry can
 * pass it to MyIntegraRecordlActivity as the "score" extra.
 */
package hmjh.zhanyaa.com.hmjh.ui.my.jifen

import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import hmjh.zhanyaa.com.hmjh.R
import hmjh.zhanyaa.com.hmjh.base.BaseActivity
import hmjh.zhanyaa.com.hmjh.model.BaseModel
import hmjh.zhanyaa.com.hmjh.model.MyIntegralModel
import hmjh.zhanyaa.com.hmjh.utils.http.HttpUrl
import hmjh.zhanyaa.com.hmjh.utils.http.MyOkHttpUtil
import hmjh.zhanyaa.com.hmjh.utils.http.OkCallBack

/**
 * 我的积分
 */
class MyIntegralActivity : BaseActivity(), View.OnClickListener, OkCallBack.MyCallBack {

    /**
     * Stays "0" until a GETMYSCORE response arrives, so opening the record screen earlier passes
     * "0".
     */
    var score : String= "0"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_integral)
        initView()
        getData()
    }

    private fun initView() {
        findViewById<TextView>(R.id.my_integral_record).setOnClickListener(this)
        findViewById<ImageView>(R.id.title_back_iv).setOnClickListener(this)
    }

    private fun getData() {
        val map = HashMap<String, String>()
        MyOkHttpUtil(this)
                .doPost(HttpUrl.GETMYSCORE, map, this)
    }

    override fun onResponse(json: String, url: String) {
        if (url.contains(HttpUrl.GETMYSCORE)) {
            // Every value shown below is read from data of this parsed model.
            val baseModel: BaseModel<MyIntegralModel> = Gson().fromJson(json, object : TypeToken<BaseModel<MyIntegralModel>>() {}.type)
            val results = baseModel.data!!.score
            score = baseModel.data!!.score.toString()
            findViewById<TextView>(R.id.my_integral_value).setText("" + score)
            val upResults = baseModel.data!!.currentDayScore
            // Today's score is shown with the score suffix appended, so 10 shows as "10积分".
            findViewById<TextView>(R.id.tvGetJiFen).setText(baseModel.data!!.currentDayScore.toString() +"积分")
            findViewById<TextView>(R.id.my_integral_value).setText(score)
            val s = baseModel.data!!.choiceDescription
            // A null or empty description hides the whole block; otherwise the block shows the
            // text.
            if(s == null || s.length ==0){
                findViewById<ConstraintLayout>(R.id.llDenglu).visibility = View.GONE
            }else{
                findViewById<TextView>(R.id.dengluDetail).text = baseModel.data!!.choiceDescription
            }
            val s1 = baseModel.data!!.fingertipDescription
            // The second block follows the same rule, using fingertipDescription.
            if(s1 == null || s1.length ==0){
                findViewById<ConstraintLayout>(R.id.clWangLuoYinDao).visibility = View.GONE
            }else{
                findViewById<TextView>(R.id.wangLuoYinDaoDetail).text = baseModel.data!!.fingertipDescription
            }
        }

    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.my_integral_record -> {
                // setClass retargets this activity's own intent, so any extras it already carries
                // go along with "score".
                startActivity(intent.setClass(this, MyIntegraRecordlActivity::class.java)
                        .putExtra("score",score))
            }
            R.id.title_back_iv -> this.finish()
        }
    }


}
