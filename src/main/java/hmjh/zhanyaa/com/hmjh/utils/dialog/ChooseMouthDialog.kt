/*
 * Shows a full-width dialog anchored to the top of the screen. It lists years from HttpUrl.OLdYEAR
 * up to the current year, and each year row holds a quarter list and a three-column month grid.
 * setData fills mList in onCreate, and the row adapter builds fresh nested adapters on every bind.
 * Each tap dismisses the dialog, stores a level code in type and passes it to the listener with a
 * text: 0 with empty text for topCl, 1 for a year, 2 for a quarter and 3 for a month. The listener
 * must be set through setOnClickListener before any tap, since it is dereferenced with !!.
 */
package hmjh.zhanyaa.com.hmjh.utils.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import hmjh.zhanyaa.com.hmjh.R
import hmjh.zhanyaa.com.hmjh.model.SeasonModel
import hmjh.zhanyaa.com.hmjh.utils.DateUtil
import hmjh.zhanyaa.com.hmjh.utils.http.HttpUrl

/**
 * @describe  选择年份月份
 */

class ChooseMouthDialog(context: Context) : Dialog(context, R.style.Dialog) {
    private var mTextView: TextView? = null
    private var mListener: DialogOnClickListener? = null
    /**
     * Level code sent to the listener; each click handler writes it just before the callback.
     */
    private var type = 0
    private var mSeasons = arrayOf("第一季度", "第二季度", "第三季度", "第四季度")
    private var mList: ArrayList<SeasonModel> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_choose_mouth)
        var windowManager = window
        val layoutParams = windowManager?.attributes
        // Full width, content height and Gravity.TOP make the dialog hang from the top edge
        // instead of floating centered.
        layoutParams?.width = ViewGroup.LayoutParams.MATCH_PARENT
        layoutParams?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        layoutParams?.gravity = Gravity.TOP
        window?.attributes = layoutParams
        // Tapping topCl reports level 0 with an empty text instead of a date, so the caller can
        // tell it apart from a real choice.
        findViewById<ConstraintLayout>(R.id.topCl).setOnClickListener {
            dismiss()
            type = 0
            mListener!!.onClickChoose(type, "")
        }
        val recycler = findViewById<RecyclerView>(R.id.recycler)
        recycler.layoutManager = LinearLayoutManager(context)
        findViewById<RecyclerView>(R.id.recycler).adapter = adapter
        setData()
        // setData has to run before setNewData so that the adapter receives the filled list.
        adapter.setNewData(mList)
        findViewById<TextView>(R.id.cancle_tv).setOnClickListener { dismiss() }
        findViewById<TextView>(R.id.sure_tv).setOnClickListener { dismiss() }
    }

    //选择年份
    private fun setData() {
        // Counts the years from HttpUrl.OLdYEAR to now, both ends included. If the current year is
        // OLdYEAR + 2, number is 3, and the loop adds the current year and the two years before
        // it.
        var number = DateUtil.getCurYear() - HttpUrl.OLdYEAR + 1

        if (DateUtil.getCurYear() == HttpUrl.OLdYEAR) {//当前年份只有当前第几季度
            val seasonModel = SeasonModel()
            seasonModel.year = DateUtil.getCurYear()
            seasonModel.season = DateUtil.getCurSeason()
            seasonModel.month = DateUtil.getCurMounth()
            mList!!.add(seasonModel)
        } else {//其他年份12个月
            for (i in 0..(number-1)) {
                // Only the current year is cut off at today's quarter and month. Earlier years get
                // quarter 4 and month 12 so that their rows list every quarter and month.
                if (i == 0) {
                    val seasonModel = SeasonModel()
                    seasonModel.year = DateUtil.getCurYear()
                    seasonModel.season = DateUtil.getCurSeason()
                    seasonModel.month = DateUtil.getCurMounth()
                    mList!!.add(seasonModel)
                }else{
                    val seasonModel = SeasonModel()
                    seasonModel.year = DateUtil.getCurYear() - i
                    seasonModel.season = 4
                    seasonModel.month = 12
                    mList!!.add(seasonModel)
                }
            }
        }
    }

    /**
     * Binds one year row and builds its quarter list and month grid from that row's season and
     * month.
     */
    val adapter:BaseQuickAdapter<SeasonModel,BaseViewHolder> = object : BaseQuickAdapter<SeasonModel,BaseViewHolder>(R.layout.adapter_mouth_item_item) {
        override fun convert(helper: BaseViewHolder, item: SeasonModel?) {

            helper.getView<TextView>(R.id.tvYear).text = "" + item!!.year + "年"
            helper.getView<TextView>(R.id.tvMouth).text = "1月-12月"

            var recyclerLeft = helper.getView<RecyclerView>(R.id.recyclerLeft)
            recyclerLeft.layoutManager = LinearLayoutManager(context)

            val leftAdapter: BaseQuickAdapter<Int, BaseViewHolder> = object : BaseQuickAdapter<Int, BaseViewHolder>(R.layout.adapter_mouth_year_item) {

                override fun convert(helper: BaseViewHolder, item1: Int) {
                    var tvYearItem = helper.getView<TextView>(R.id.tvYearItem)
                    var tvMouthItem = helper.getView<TextView>(R.id.tvMouthItem)
                    tvYearItem.text = "第" + item1 + "季度"
                    if (item1 == 1) {
                        tvMouthItem.text = "1月-3月"
                    } else if (item1 == 2) {
                        tvMouthItem.text = "4月-6月"
                    } else if (item1 == 3) {
                        tvMouthItem.text = "7月-9月"
                    } else if (item1 == 4) {
                        tvMouthItem.text = "10月-12月"
                    }
                    helper.itemView.setOnClickListener {
                        dismiss()
                        type = 2
                        // The quarter text joins the year, Q and the quarter number, so year Y
                        // with quarter 3 gives YQ3.
                        mListener!!.onClickChoose(type, "" + item.year + "Q" + item1)
                    }

                }
            }

            recyclerLeft.adapter = leftAdapter
            var mLeftData = ArrayList<Int>()
            // For the year HttpUrl.OLdYEAR only quarter 4 is offered. For other years the loop
            // adds 1 through item.season, so season 3 gives 1, 2, 3.
            if (item.year == HttpUrl.OLdYEAR) {//最开始的年份
                mLeftData.add(4)
            } else {
                var count = item.season-1
                for (i in 0..count) {
                    mLeftData.add(i + 1)
                }
            }
            leftAdapter.setNewData(mLeftData)

            var recyclerRight = helper.getView<RecyclerView>(R.id.recyclerRight)
            recyclerRight.layoutManager = GridLayoutManager(context, 3)
            //右侧的月份
            val rightAdapter: BaseQuickAdapter<Int, BaseViewHolder> = object : BaseQuickAdapter<Int, BaseViewHolder>(R.layout.adapter_mouth_year_item) {
                override fun convert(helper: BaseViewHolder, item2: Int) {
                    var tvYearItem = helper.getView<TextView>(R.id.tvYearItem)
                    var tvMouthItem = helper.getView<TextView>(R.id.tvMouthItem)
                    // Finds the quarter from the month. A remainder of 0 marks the last month of a
                    // quarter, so month 6 gives 6 / 3 = 2, while month 7 gives 7 / 3 + 1 = 3.
                    val quater = item2 % 3
                    if (quater == 0) {//说明是第三个月
                        val quaterCount = item2 / 3
                        tvYearItem.text = "第" + quaterCount + "季度"
                    } else {
                        val quaterCount = item2 / 3 + 1
                        tvYearItem.text = "第" + quaterCount + "季度"
                    }
                    tvMouthItem.text = "" + item2 + "月"

                    helper.itemView.setOnClickListener {
                        dismiss()
                        type = 3
                        // The month text joins the year and month with no separator, so year Y
                        // with month 7 gives Y7.
                        mListener!!.onClickChoose(type, "" + item.year + item2)
                    }

                }

            }
            recyclerRight.adapter = rightAdapter
            var mRightData = ArrayList<Int>()
            if (item.year == HttpUrl.OLdYEAR) {//最开始的年份
                // In the year HttpUrl.OLdYEAR only months 11 and 12 are listed. The list drops to
                // 11 alone when the current month equals HttpUrl.OLDMOUNTH and the current year
                // equals OLdYEAR.
                if (DateUtil.getCurMounth() == HttpUrl.OLDMOUNTH && DateUtil.getCurYear() == HttpUrl.OLdYEAR) {
                    mRightData.add(11)
                } else {
                    mRightData.add(11)
                    mRightData.add(12)
                }
            } else {
                // Other years list months 1 through item.month, so a past year shows all twelve
                // and the current year stops at the current month.
                var count = item.month-1
                for (i in 0..count) {
                    mRightData.add(i + 1)
                }
            }
            rightAdapter.setNewData(mRightData)

            // Tapping the row outside its nested items reports level 1 with only the year; the
            // nested items handle their own taps.
            helper.itemView.setOnClickListener {
                dismiss()
                type = 1
                mListener!!.onClickChoose(type, "" + item.year)
            }

        }
    }

    //点击事件
    interface DialogOnClickListener {
        fun onClickChoose(type: Int, content: String)
    }

    /**
     * Returns this so the call can be chained after the constructor.
     */
    fun setOnClickListener(listener: DialogOnClickListener): ChooseMouthDialog {
        mListener = listener
        return this
    }

    fun setTextView(textView: TextView): ChooseMouthDialog {
        mTextView = textView
        return this
    }

}
