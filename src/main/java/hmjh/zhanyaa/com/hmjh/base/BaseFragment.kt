/*
 * Gives fragments the list and toast helpers that BaseActivity also has: a non-scrolling linear
 * layout manager, a grid factory with vertical scrolling off, and a toast. All of these use the
 * fragment's context.
 */
package hmjh.zhanyaa.com.hmjh.base

import android.annotation.SuppressLint
import android.support.v4.app.Fragment
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.widget.Toast

import com.google.gson.Gson

open class BaseFragment : Fragment() {
    /**
     * This manager is created while the fragment is being constructed, with vertical scrolling
     * disabled.
     */
    var layoutManager: LinearLayoutManager = object : LinearLayoutManager(context) {
        override fun canScrollVertically(): Boolean {
            return false
        }
    }

    @SuppressLint("WrongConstant")
    fun toast(msg: String) {
        // Uses the same 2000 duration as BaseActivity, hence the lint suppression.
        Toast.makeText(context, msg, 2000).show()
    }

    private inline fun <reified T> fromJson(json: String): T {
        val gson = Gson()

        return gson.fromJson(json, T::class.java)
    }

    fun getGridLayoutManeger(c: Int): GridLayoutManager {
        return object : GridLayoutManager(context, c) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
    }

}
