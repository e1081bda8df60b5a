/*
 * Stores app preferences in one private SharedPreferences file, opened by init or, on first
 * access, lazily from MyApp.instance. Writes pick the typed putter from the value's runtime type.
 * Reads fetch the raw object from the whole map and convert it, so a key written as one type can
 * be read as another. While no file can be obtained, writes do nothing and reads return the
 * default.
 */
package com.veltazo.mzhd.utils

import android.content.Context
import android.content.SharedPreferences
import com.veltazo.mzhd.MyApp

/**
 * SharedPreferences工具类（MyApp.onCreate中初始化）
 */
object SpUtil {
    private const val SP_NAME = "mzhd_sp"
    private var sp: SharedPreferences? = null

    fun init(context: Context) {
        sp = context.applicationContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
    }

    private fun getSp(): SharedPreferences? {
        if (sp == null) {
            MyApp.instance?.let { init(it) }
        }
        return sp
    }

    /**
     * 保存数据，根据值的类型选择对应的存储方式，null则删除该key
     */
    fun put(key: String, value: Any?) {
        val editor = getSp()?.edit() ?: return
        when (value) {
            // Passing null removes the key. Types without their own putter, such as Double, are
            // stored as their toString() text and read back as strings.
            null -> editor.remove(key)
            is String -> editor.putString(key, value)
            is Int -> editor.putInt(key, value)
            is Boolean -> editor.putBoolean(key, value)
            is Long -> editor.putLong(key, value)
            is Float -> editor.putFloat(key, value)
            else -> editor.putString(key, value.toString())
        }
        editor.apply()
    }

    // 取出原始值（同一个key可能被存成不同类型，取值时再转换）
    private fun getValue(key: String): Any? {
        return try {
            getSp()?.all?.get(key)
        } catch (e: Exception) {
            null
        }
    }

    fun getString(key: String, default: String = ""): String? {
        val value = getValue(key) ?: return default
        return value.toString()
    }

    fun getBoolean(key: String, default: Boolean = false): Boolean? {
        return when (val value = getValue(key)) {
            is Boolean -> value
            is String -> value.toBooleanStrictOrNull() ?: default
            is Number -> value.toInt() != 0
            else -> default
        }
    }

    fun getInt(key: String, default: Int = 0): Int? {
        return when (val value = getValue(key)) {
            is Number -> value.toInt()
            is String -> value.toIntOrNull() ?: default
            else -> default
        }
    }

    fun getLong(key: String, default: Long = 0L): Long? {
        return when (val value = getValue(key)) {
            is Number -> value.toLong()
            is String -> value.toLongOrNull() ?: default
            else -> default
        }
    }

    fun removeKey(key: String) {
        getSp()?.edit()?.remove(key)?.apply()
    }
}
