/*
 * Wraps Android SharedPreferences in typed put, get and remove calls, each taking the preference
 * file name and a key. Kotlin overload resolution picks the stored type from the argument's static
 * type. Every write opens a fresh editor and commits it synchronously before returning. Files are
 * opened in private mode, so only this app can read them.
 */
package hmjh.zhanyaa.com.hmjh.utils

import android.content.Context
import android.content.SharedPreferences

import java.util.LinkedHashSet

/**
 *共享参数工具类

 */
class SharedPrefsUtil {

    /**
     * SharedParams中putValue，根据传入的类型不同来存储数据
     */
    fun putValue(context: Context, name: String, key: String, value: Int) {
        // commit writes synchronously, and its success flag is not passed back to the caller.
        val editor = getEditor(context, name)
        editor.putInt(key, value)
        editor.commit()
    }

    fun putValue(context: Context, name: String, key: String, value: Boolean) {
        val editor = getEditor(context, name)
        editor.putBoolean(key, value)
        editor.commit()
    }

    fun putValue(context: Context, name: String, key: String, value: String) {
        val editor = getEditor(context, name)
        editor.putString(key, value)
        editor.commit()
    }

    fun putValue(context: Context, name: String, key: String, value: Float) {
        val editor = getEditor(context, name)
        editor.putFloat(key, value)
        editor.commit()
    }

    fun putValue(context: Context, name: String, key: String, value: Long) {
        val editor = getEditor(context, name)
        editor.putLong(key, value)
        editor.commit()
    }

    fun putValue(context: Context, name: String, key: String, value: Set<String>) {
        val editor = getEditor(context, name)
        editor.putStringSet(key, value)
        editor.commit()
    }

    /**
     * SharedParams中getValue，根据传入的类型不同来取相应类型的数据
     */
    fun getValue(context: Context, name: String, key: String, defValue: Int): Int {
        // Reading a key under a different type from the one it was stored with throws
        // ClassCastException; a missing key returns defValue.
        return getSharedPreferences(context, name).getInt(key, defValue)
    }

    fun getValue(context: Context, name: String, key: String, defValue: Boolean): Boolean {
        return getSharedPreferences(context, name).getBoolean(key, defValue)
    }

    fun getValue(context: Context, name: String, key: String, defValue: String): String {
        // Returns the stored string, or defValue when the key is absent.
        return getSharedPreferences(context, name).getString(key, defValue)
    }

    fun getValue(context: Context, name: String, key: String, defValue: Float): Float {
        return getSharedPreferences(context, name).getFloat(key, defValue)
    }

    fun getValue(context: Context, name: String, key: String, defValue: Long): Long {
        return getSharedPreferences(context, name).getLong(key, defValue)
    }

    fun getValue(context: Context, name: String, key: String): Set<String> {
        // With no default parameter, a missing key yields a new empty LinkedHashSet rather than
        // null.
        return getSharedPreferences(context, name).getStringSet(key, LinkedHashSet())
    }

    /**
     * 移除键值对为kay-values
     */
    fun removeValue(context: Context, name: String, key: String) {
        val editor = getEditor(context, name)
        editor.remove(key)
        editor.commit()
    }

    /**
     * 移除共享参数中所有数据
     */
    fun clearSharedPreferences(context: Context, name: String) {
        // clear removes every key in the named file in one commit.
        getEditor(context, name).clear().commit()
    }

    /**
     * Each call returns a new editor whose changes are lost unless the caller commits or applies
     * it.
     */
    fun getEditor(context: Context, name: String): SharedPreferences.Editor {
        return getSharedPreferences(context, name).edit()
    }

    fun getSharedPreferences(context: Context, name: String): SharedPreferences {
        // The same name always maps to the same file, so every call using one name shares its
        // data.
        return context.getSharedPreferences(name, Context.MODE_PRIVATE)
    }
}
