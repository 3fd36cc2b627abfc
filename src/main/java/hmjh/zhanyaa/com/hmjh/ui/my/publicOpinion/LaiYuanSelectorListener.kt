/*
 * Option-change listener for a picker; its callback ignores all three selected indices and does
 * nothing.
 */
package hmjh.zhanyaa.com.hmjh.ui.my.publicOpinion

import com.bigkoo.pickerview.listener.OnOptionsSelectChangeListener

object LaiYuanSelectorListener : OnOptionsSelectChangeListener {


    override fun onOptionsSelectChanged(options1: Int, options2: Int, options3: Int) {

    }
}
