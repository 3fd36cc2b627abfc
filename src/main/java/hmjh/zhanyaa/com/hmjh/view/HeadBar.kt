/*
 * Custom title bar that inflates view_head into itself, with a title, a left image and a right
 * area holding an image and text. When built from XML, HeaderBar attributes set the title, right
 * text, its size and color, and whether the right area shows. The code-only constructor applies no
 * attributes. Later setters look up child views in the inflated layout again, and headBarOnclick
 * hands one listener to the left image and the right area.
 */
package hmjh.zhanyaa.com.hmjh.view

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import hmjh.zhanyaa.com.hmjh.R

/**
* @description 自定义头栏
*/
class HeadBar : RelativeLayout {
    /**
     * Stays null in the one-argument constructor, which is how initView knows to skip attribute
     * styling.
     */
    var typeArray: TypedArray? = null
    var view: View? = null
    var llRight: LinearLayout? = null
    var leftImg: ImageView? = null

    constructor(context: Context) : super(context) {
        this.view = LayoutInflater.from(context).inflate(R.layout.view_head, null)
        this.addView(this.view)
        initView(view!!)
    }
    /**
     *@fun headBar 初始化函数
     * */
    constructor(context: Context, attr: AttributeSet) : super(context, attr){
        this.view = LayoutInflater.from(context).inflate(R.layout.view_head, null)
        this.addView(this.view)
        // Read before initView, because initView styles the views only when typeArray is set.
        this.typeArray = context.obtainStyledAttributes(attr, R.styleable.HeaderBar)
        initView(view!!)
    }


    @SuppressLint("NewApi", "ResourceAsColor", "ResourceType")
    fun initView(view: View) {
        leftImg = view.findViewById(R.id.ivLeft)
        val rightImg: ImageView = view.findViewById(R.id.ivRight)
        val title: TextView = view.findViewById(R.id.title_tv)

        val rightText: TextView = view.findViewById(R.id.tvRightTitle)
        llRight = view.findViewById(R.id.title_right_ll)
        //判断typeArray的是否为空
        if (typeArray != null) {
            title.text = typeArray?.getString(R.styleable.HeaderBar_hb_title)
            val titleNames = typeArray?.getString(R.styleable.HeaderBar_hb_rightText)
            // Defaults to 1, so without hb_rightShow in the XML the right area is hidden.
            val rightImgIsShow = typeArray?.getInteger(R.styleable.HeaderBar_hb_rightShow, 1)!!//右侧区域是否显示
            // getDimension returns pixels; the fallback converts 15sp with the screen metrics,
            // e.g. 15 at a scaled density of 2.0 gives 30px.
            val rightTextSize = typeArray?.getDimension(R.styleable.HeaderBar_hb_rightSize, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15f, resources.displayMetrics))!!
            val rightTextColor = typeArray?.getColor(R.styleable.HeaderBar_hb_rightColor, R.color.tab_panel_bg)!!

            /**
             * 右部分赋值*/
            rightText.text = titleNames
            // PX because rightTextSize is already in pixels; passing it as SP would scale it
            // twice.
            rightText.setTextSize(TypedValue.COMPLEX_UNIT_PX, rightTextSize)
            rightText.setTextColor(rightTextColor)

            /**
             * 0 显示右侧区域，其他值隐藏
             * */
            if (rightImgIsShow == 0) {
                llRight?.visibility = View.VISIBLE
            } else {
                llRight?.visibility = View.GONE
            }

        }
    }

    /**
     *@fun setRightImgIsShow 右图展示⚠️ 传入 View 的可见性值，右侧文字始终隐藏
     */
    fun setRightImgIsShow(visibility: Int) {
        // The visibility value goes to both the right image and its container, while the right
        // text is hidden whatever is passed, so the right area shows the image only.
        val rightImg: ImageView = view!!.findViewById(R.id.ivRight)
        rightImg.visibility = visibility
        val ll : LinearLayout = view!!.findViewById(R.id.title_right_ll)
        ll.visibility = visibility
        val rightText: TextView = view!!.findViewById(R.id.tvRightTitle)
        rightText.visibility = View.GONE
    }

    /**
     *@fun setRightImgSrc 右图src⚠️
     */
    fun setRightImgSrc(rImgId: Int) {
        val righ: ImageView = view!!.findViewById(R.id.ivRight)
        righ.setImageResource(rImgId)
    }

    /**
     *@fun setTitle 标题
     */
    fun setTitle(title: String) {
        val tv_title: TextView = view!!.findViewById(R.id.title_tv)
        tv_title.text = title
    }


    /**
     *@fun headBarOnclick 头部触发点击事件
     * @param click 传入进来进行触发
     */
    fun headBarOnclick(click: View.OnClickListener) {
        // Both views get the same listener, so the callback must tell them apart by the clicked
        // view's id.
        if (leftImg != null) {
            leftImg!!.setOnClickListener(click)
        }
        if (llRight != null) {
            llRight!!.setOnClickListener(click)
        }
    }


}
