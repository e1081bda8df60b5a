package com.veltazo.mzhd.ui

import com.veltazo.mzhd.base.BaseActivity

class MiniGameAct : BaseActivity() {
    override fun setLayoutId(): Int {
        TODO("Not yet implemented")
    }

    override fun initView() {
        TODO("Not yet implemented")
    }

    override fun intData() {
        TODO("Not yet implemented")
    }
}
