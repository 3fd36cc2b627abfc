/*
 * Lets the user enter an article title and pick a special section and a cover through two child
 * screens, then passes the title and cover URL on to the next screen. onClick launches the pickers
 * with request codes 2001 and 2002, and onActivityResult matches those same codes to fill the
 * section label, the cover label and the cover URL. The next step is taken only once both the
 * title field and the cover label are non-empty.
 */
package hmjh.zhanyaa.com.hmjh.ui.article

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import com.blankj.utilcode.util.StringUtils

import hmjh.zhanyaa.com.hmjh.R
import hmjh.zhanyaa.com.hmjh.base.BaseActivity

import kotlinx.android.synthetic.main.activity_add_article.*

class AddArticleActivity : BaseActivity(), View.OnClickListener {
    // Stays empty until a cover result with code 2002 arrives, and is sent unchanged as the
    // coverUrl extra.
    var coverUrl = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_article)
        initView()
    }

    private fun initView() {
        llSpecialSection.setOnClickListener(this)
        llTitlePage.setOnClickListener(this)
        add_article_cancel1.setOnClickListener(this)
        add_nextStep.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            llSpecialSection.id -> startActivityForResult(Intent(this, SpecialSectionActivity::class.java), 2001)
            llTitlePage.id -> startActivityForResult(Intent(this, TitlePageActivity::class.java), 2002)
            add_article_cancel1.id -> finish()
            add_nextStep.id -> {
                if (StringUtils.isEmpty(et_add_title.text.toString())) {
                    toast("请输入标题")
                    return
                }
                if (StringUtils.isEmpty(tv_title_page.text.toString())) {
                    toast("请选择封面")
                    return
                }
                startActivity(Intent(this, MyActivityNewActivity::class.java).putExtra("coverUrl", coverUrl).putExtra("title", et_add_title.text.toString()))
            }
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 2001 && resultCode == Activity.RESULT_OK) {
            val name = data!!.getStringExtra("specialName")
            tv_special_name.text = name
        } else if (requestCode == 2002 && resultCode == Activity.RESULT_OK) {
            // A missing pageSelected extra yields 0, so the label then ends in 0; for page 3 it
            // ends in 3.
            val page = data!!.getIntExtra("pageSelected", 0)
            coverUrl = data.getStringExtra("coverUrl")
            tv_title_page.text = "默认封面$page"
        }
    }
}
