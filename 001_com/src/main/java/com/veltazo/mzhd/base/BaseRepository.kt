package com.veltazo.mzhd.base

/**
 * 数据仓库基类
 */
open class BaseRepository {
    /**
     * 需要把message提示给用户的异常
     */
    class ToastException(message: String?) : Exception(message)
}
