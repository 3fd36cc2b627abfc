/*
 * A bare AppCompatActivity base whose onCreate only calls super, leaving everything else to
 * subclasses.
 */
package hmjh.zhanyaa.com.hmjh.base

import android.os.Bundle
import android.support.v7.app.AppCompatActivity

open class BaseDialogActivity : AppCompatActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }
}
